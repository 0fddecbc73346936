/*
 * Immutable snapshot of a session's countdown, current line and slot.
 */
package com.example.mypatheticdoglife.viewmodel

data class WorkUiState(
    val isRunning: Boolean = false,
    val secondsLeft: Int = 0,
    val lineIndex: Int = 0,
    val line: String = "",
    val slot: Int = 0,
)
