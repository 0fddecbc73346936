/*
 * Feeds the top bar a state flow of a battery bucket and a clock string. A coroutine in the view
 * model scope refreshes the clock every 30 seconds until that scope is cancelled. Callers push
 * battery percentages, which are turned into a bucket before they reach the state.
 */
package com.example.mypatheticdoglife.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TopBarViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(
        TopBarUiState(
            batteryIcon = BatteryLevel.FULL,
            timeAndDay = getFormattedTime()
        )
    )
    val uiState: StateFlow<TopBarUiState> = _uiState.asStateFlow()

    init {
        updateTimeState()
    }

    private fun updateTimeState() {
        viewModelScope.launch {
            while (true) {
                _uiState.value = _uiState.value.copy(
                    timeAndDay = getFormattedTime()
                )
                // The shown minute can lag the real one by up to this 30 000 ms.
                delay(30000)
            }
        }
    }

    fun updateBatteryPercentage(percentage: Int) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                batteryIcon = batteryToLevel(percentage)
            )
        }
    }

    /**
     * Lower bounds are inclusive: 80 gives FULL, 79 HIGH and 19 CRITICAL, and negative values also
     * fall to CRITICAL.
     */
    private fun batteryToLevel(percentage: Int): BatteryLevel = when {
        percentage >= 80 -> BatteryLevel.FULL
        percentage >= 60 -> BatteryLevel.HIGH
        percentage >= 40 -> BatteryLevel.MEDIUM
        percentage >= 20 -> BatteryLevel.LOW
        else -> BatteryLevel.CRITICAL
    }

    private fun getFormattedTime(): String {
        val currentTime = LocalDateTime.now()
        // Weekday abbreviation and 24-hour time in the device locale, uppercased, for example MON
        // 14:05 in English.
        val formatter = DateTimeFormatter.ofPattern("EEE HH:mm", Locale.getDefault())
        return currentTime.format(formatter).uppercase(Locale.getDefault())
    }
}
