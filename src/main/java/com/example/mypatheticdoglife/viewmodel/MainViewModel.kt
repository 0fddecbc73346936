/*
 * Keeps the main screen's picture and its speech line in a state flow. pickStartImage chooses the
 * picture, the low-battery one or a random normal frame, and resets to that picture's first line.
 * nextLine then steps through that picture's lines in a loop. Lines are keyed by drawable id, so
 * each method looks up the text with the picture currently in the state.
 */
package com.example.mypatheticdoglife.viewmodel

import androidx.lifecycle.ViewModel
import com.example.mypatheticdoglife.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainViewModel : ViewModel() {
    
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()
    
    // Different main images for normal states
    val normalImages = listOf(
        R.drawable.ms_frame1,
        R.drawable.ms_frame2
    )
    
    // Different lines for each main image 
    private val lines = mapOf(
        R.drawable.ms_frame1 to listOf(
            "Numnumnum…\nbusiness….\nnumnum…",
            "Deadline for… Tomorrow…?!",
            "Don’t disturb me, \nI’m talking!",
            "Oh-! \nOh no, nothing happened, \ncontinue…",
            "Voice mail… again…"
        ),
        R.drawable.ms_frame2 to listOf(
            "Please… \nmake it straight this time…",
            "Almost…",
            "Faster, faster!!!",
            "Do i look weird?",
            "Let me focus."
        ),
        R.drawable.main_lowbattery to listOf(
            "…I don’t feel so well…",
            "Coffee…",
            "Can you please charge me?",
            "So sleepy…",
            "Oughhh…"
        )
    )

    /**
     * A picture with no entry in lines gets index 0 and an empty line.
     */
    fun pickStartImage(isBatteryLow: Boolean) {
        val startImage = if (isBatteryLow) {
            R.drawable.main_lowbattery
        } else {
            normalImages.random()
        }
        _uiState.value = MainUiState(
            mainImageSource = startImage,
            lineIndex = 0,
            line = lines[startImage]?.firstOrNull() ?: ""
        )
    }

    fun nextLine() {
        val currentImage = _uiState.value.mainImageSource
        // With no lines for the current picture, the state stays unchanged.
        val imageLines = lines[currentImage] ?: return
        // Wraps around: with five lines, index 4 goes to (4 + 1) % 5 = 0.
        val nextIndex = (_uiState.value.lineIndex + 1) % imageLines.size
        _uiState.value = _uiState.value.copy(
            lineIndex = nextIndex,
            line = imageLines[nextIndex]
        )
    }

}
