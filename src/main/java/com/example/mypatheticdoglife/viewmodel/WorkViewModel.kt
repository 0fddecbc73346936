/*
 * Runs a timed work session: start resets state and launches two viewModelScope coroutines, one
 * counting secondsLeft down each second, one calling nextLine every three minutes while running.
 * Each change copies the whole WorkUiState into one StateFlow.
 */
package com.example.mypatheticdoglife.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class WorkViewModel : ViewModel() {
    private val _uiState = MutableStateFlow(WorkUiState())
    val uiState: StateFlow<WorkUiState> = _uiState.asStateFlow()

    private var timerJob: Job? = null
    private var lineJob: Job? = null

    private val lines = listOf(
        "A little bit more...",
        "Maybe I should get some coffee...",
        "....this shit is so ass."
    )

    private val allowedSlots = listOf(0, 1, 2, 3, 4, 5, 6, 7, 8)

    fun start(minutes: Int) {
        // Cancelling the old jobs first stops a previous session's loops from also writing state.
        timerJob?.cancel()
        lineJob?.cancel()

        // For example minutes=25 gives 1500 seconds; zero or less ends the session without any
        // tick.
        _uiState.value = WorkUiState(
            isRunning = true,
            secondsLeft = minutes * 60,
            lineIndex = 0,
            line = lines.firstOrNull().orEmpty(),
            slot = allowedSlots.random()
        )

        timerJob = viewModelScope.launch {
            while (_uiState.value.secondsLeft > 0) {
                delay(1000)
                _uiState.value = _uiState.value.copy(secondsLeft = _uiState.value.secondsLeft - 1)
            }
            // On reaching zero, clearing isRunning and cancelling lineJob stops the line rotation.
            _uiState.value = _uiState.value.copy(isRunning = false)
            lineJob?.cancel()
        }

        lineJob = viewModelScope.launch {
            while (_uiState.value.isRunning) {
                delay(180000) // 3 Min
                nextLine()
            }
        }
    }

    fun nextLine() {
        if (lines.isEmpty()) return
        // With three lines, index 2 wraps back to 0.
        val newIndex = (_uiState.value.lineIndex + 1) % lines.size
        val currentSlot = _uiState.value.slot

        val options = allowedSlots.filter { it != currentSlot }
        // Excluding the current slot means the slot always changes while more than one is allowed.
        val newSlot = if (options.isNotEmpty()) options.random() else currentSlot

        _uiState.value = _uiState.value.copy(
            lineIndex = newIndex,
            line = lines[newIndex],
            slot = newSlot
        )
    }
}
