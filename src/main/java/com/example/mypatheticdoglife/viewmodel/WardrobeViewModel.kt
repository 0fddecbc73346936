/*
 * Holds the chosen top and bottom, kept by OutfitStore, and maps them to drawables. outfitState
 * mirrors the store's flow, starting from a default OutfitSelection and keeping its upstream
 * collection for 5 seconds after the last subscriber leaves. setTop and setBottom each launch a
 * read, change and save of the stored selection under a mutex, and clearOutfit asks the store to
 * clear it. The file-level lists and maps name each top and bottom and link each name or
 * top_bottom pair to an image.
 */
package com.example.mypatheticdoglife.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mypatheticdoglife.R
import com.example.mypatheticdoglife.data.datastore.OutfitSelection
import com.example.mypatheticdoglife.data.datastore.OutfitStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class WardrobeViewModel(application: Application) : AndroidViewModel(application) {

    private val store = OutfitStore(application.applicationContext)
    private val saving = Mutex()

    val outfitState: StateFlow<OutfitSelection> = store.outfitFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), OutfitSelection())

    fun getImageForCombination(top: String, bottom: String): Int {
        // The key is the top name, an underscore, then the bottom name, so sweater and skirt give
        // sweater_skirt; an unknown pair falls back to the empty-top, empty-bottom image.
        val combination = "${top}_${bottom}"
        return combinations[combination] ?: R.drawable.topempty_bottomempty
    }

    fun setTop(value: String) {
        update { it.copy(top = value) }
    }

    fun setBottom(value: String) {
        update { it.copy(bottom = value) }
    }

    fun clearOutfit() {
        viewModelScope.launch {
            store.clear()
        }
    }

    private fun update(transform: (OutfitSelection) -> OutfitSelection) {
        viewModelScope.launch {
            // Reads the stored value, one change at a time, so a quick second change keeps the first.
            saving.withLock {
                // transform gets the stored selection rather than outfitState, which can still
                // hold its default before the flow emits.
                val updated = transform(store.outfitFlow.first())
                store.saveOutfit(updated)
            }
        }
    }
}

// images in res

val tops = listOf("topempty", "sweater", "pinktop", "croptop")
val bottoms = listOf("bottomempty", "bigpockets", "formal", "skirt")

/**
 * Keys are the names in tops; the name pinktop shows the redtop drawable.
 */
val topsImg = mapOf(
    "topempty" to R.drawable.topempty,
    "sweater" to R.drawable.sweater,
    "pinktop" to R.drawable.redtop,
    "croptop" to R.drawable.croptop
)

val bottomsImg = mapOf(
    "bottomempty" to R.drawable.bottomempty,
    "bigpockets" to R.drawable.bigpockets,
    "formal" to R.drawable.formal,
    "skirt" to R.drawable.skirt
)

/**
 * Holds all 16 pairs of the four tops and four bottoms listed above.
 */
val combinations = mapOf(
    "sweater_bigpockets" to R.drawable.sweater_bigpockets,
    "sweater_formal" to R.drawable.sweater_formal,
    "sweater_skirt" to R.drawable.sweater_skirt,
    "sweater_bottomempty" to R.drawable.sweater_bottomempty,
    "pinktop_bigpockets" to R.drawable.pinktop_bigpockets,
    "pinktop_formal" to R.drawable.pinktop_formal,
    "pinktop_skirt" to R.drawable.pinktop_skirt,
    "pinktop_bottomempty" to R.drawable.pinktop_bottomempty,
    "croptop_bigpockets" to R.drawable.croptop_bigpockets,
    "croptop_formal" to R.drawable.croptop_formal,
    "croptop_skirt" to R.drawable.croptop_skirt,
    "croptop_bottomempty" to R.drawable.croptop_bottomempty,
    "topempty_bigpockets" to R.drawable.topempty_bigpockets,
    "topempty_formal" to R.drawable.topempty_formal,
    "topempty_skirt" to R.drawable.topempty_skirt,
    "topempty_bottomempty" to R.drawable.topempty_bottomempty
)
