@file:JvmName("OutfitStoreKt")

package com.example.mypatheticdoglife.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate so every Context shares one DataStore for outfit_store; a second instance on
 * that file would fail.
 */
internal val Context.outfitDataStore: DataStore<Preferences>
        by preferencesDataStore(name = "outfit_store")
