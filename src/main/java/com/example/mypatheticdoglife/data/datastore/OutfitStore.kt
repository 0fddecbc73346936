/*
 * Persists one outfit choice in a Preferences DataStore named "outfit_store". outfitFlow turns the
 * stored keys into an OutfitSelection, saveOutfit writes or removes each key, and clear empties
 * the store, which makes outfitFlow emit again.
 */
package com.example.mypatheticdoglife.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal val Context.outfitDataStore: DataStore<Preferences>
        by preferencesDataStore(name = "outfit_store")

class OutfitStore(private val context: Context) {
    private object Keys {
        val TOP = stringPreferencesKey("top")
        val BOTTOM = stringPreferencesKey("bottom")
    }

    // A missing key reads as null rather than the "empty" default of OutfitSelection, because both
    // fields are passed explicitly.
    val outfitFlow: Flow<OutfitSelection> = context.outfitDataStore.data.map { prefs ->
        OutfitSelection(
            top = prefs[Keys.TOP],
            bottom = prefs[Keys.BOTTOM]
        )
    }

    suspend fun saveOutfit(outfit: OutfitSelection) {
        // Both keys change in one edit; a null field removes its key, so later reads return null
        // for it.
        context.outfitDataStore.edit { prefs ->
            if (outfit.top != null) prefs[Keys.TOP] = outfit.top else prefs.remove(Keys.TOP)
            if (outfit.bottom != null) prefs[Keys.BOTTOM] = outfit.bottom else prefs.remove(Keys.BOTTOM)
        }
    }

    suspend fun clear() {
        context.outfitDataStore.edit { it.clear() }
    }
}
