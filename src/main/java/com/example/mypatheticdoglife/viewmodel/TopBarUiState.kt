/*
 * Battery bucket and uppercase weekday-and-time text shown by the top bar.
 */
package com.example.mypatheticdoglife.viewmodel

data class TopBarUiState(
    val batteryIcon: BatteryLevel,
    val timeAndDay: String
)
