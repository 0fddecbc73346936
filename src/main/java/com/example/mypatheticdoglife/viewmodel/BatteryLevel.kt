/*
 * Five battery buckets, FULL down to CRITICAL, shown by the top bar.
 */
package com.example.mypatheticdoglife.viewmodel

enum class BatteryLevel {
    FULL,
    HIGH,
    MEDIUM,
    LOW,
    CRITICAL
}
