package com.example.mypatheticdoglife.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.mypatheticdoglife.R
import com.example.mypatheticdoglife.data.datastore.OutfitSelection
import com.example.mypatheticdoglife.data.datastore.OutfitStore
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class WardrobeViewModel(application: Application) : AndroidViewModel(application) {

    private val store = OutfitStore(application.applicationContext)

    /**
     * Holds a default OutfitSelection until the store emits. Collection continues for 5 seconds
     * after the last subscriber leaves.
     */
    val outfitState: StateFlow<OutfitSelection> = store.outfitFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), OutfitSelection())

    fun getImageForCombination(top: String, bottom: String): Int {
        // The key is top and bottom joined by an underscore. Unknown pairs fall back to the empty
        // outfit image.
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
            // Reads the cached value, which is still the default if the store has not emitted yet.
            val updated = transform(outfitState.value)
            store.saveOutfit(updated)
        }
    }
}
