/*
 * Tracks each medicine's pill stock, daily intake and day streaks for the UI, reading and writing
 * through the DAOs of a Room database it builds itself. Intake changes go through setTakenToday,
 * which clamps the count, writes the daily record, moves stock by the opposite amount and then
 * recomputes that medicine's streak into the shared streaks map. The global streak is recomputed
 * whenever the medicine list flow emits. Per-medicine streaks appear only after loadStreak runs
 * for that medicine. Streaks look days up by LocalDate.toString keys (yyyy-MM-dd), so date strings
 * passed in must use that format to be counted.
 */
package com.example.mypatheticdoglife.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room

import com.example.mypatheticdoglife.data.dao.MedicineDailyDao
import com.example.mypatheticdoglife.data.dao.MedicineDao
import com.example.mypatheticdoglife.data.database.AppDatabase
import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.data.entities.MedicineDaily

import java.time.LocalDate

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch

class MedicineViewModel(application: Application) : AndroidViewModel(application) {
    private val db = Room.databaseBuilder(
        application,
        AppDatabase::class.java,
        "medicine.db"
    ).build()
    private val medicineDao = db.medicineDao()
    private val medicineDailyDao = db.medicineDailyDao()
    /**
     * Maps medicine id to streak; loadStreak builds a new map for each update so collectors
     * receive a new value.
     */
    private val _streaks = MutableStateFlow<Map<Int, Int>>(emptyMap())
    val streaks: StateFlow<Map<Int, Int>> = _streaks
    val medicineList = medicineDao.getAllMedicine()
    /**
     * Eagerly starts collecting when the view model is created and shows 0 until the first count
     * finishes; mapLatest drops an unfinished count when a newer list arrives.
     */
    val globalStreak: StateFlow<Int> = medicineDao.getAllMedicine()
        .mapLatest { medicines ->
            calculateStrictGlobalStreak(medicines)
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            0
        )

    fun medicineDailyList(date: String) = medicineDailyDao.getIntakeForDate(date)
    fun setTakenToday(medicine: Medicine, date: String, newTakenRaw: Int) {
        viewModelScope.launch {
            val maxPerDay = medicine.pillsPerDay.coerceAtLeast(0)
            // For example, pillsPerDay 2 and a request of 5 gives 2; a negative pillsPerDay
            // becomes 0, so only 0 is accepted.
            val newTaken = newTakenRaw.coerceIn(0, maxPerDay)
            val oldTaken = medicineDailyDao.getTaken(medicine.id, date) ?: 0
            if (newTaken == oldTaken) return@launch
            val delta = newTaken - oldTaken // + means took more, - means takes back
            // Refuses to take more than is in stock: old 1, new 3, pillsLeft 1 gives delta 2 > 1,
            // so nothing is written. Taking pills back is never blocked.
            if (delta > 0 && medicine.pillsLeft < delta) return@launch
            medicineDailyDao.upsert(
                MedicineDaily(
                    medicineId = medicine.id,
                    date = date,
                    taken = newTaken
                )
            )
            // Negating delta turns intake into stock change: taking 2 more removes 2, lowering the
            // count by 1 returns 1.
            medicineDao.refillOrTakeMedicine(
                medicineId = medicine.id,
                amountRefilled = -delta
            )
            loadStreak(medicine)
        }
    }
    fun loadStreak(medicine: Medicine) {
        viewModelScope.launch {
            val streak = calculateStreakForMedicine(medicine)
            _streaks.value = _streaks.value + (medicine.id to streak)
        }
    }
    private suspend fun calculateStrictGlobalStreak(medicines: List<Medicine>): Int {
        // With no daily dose to take, every day would count as complete without end.
        if (medicines.none { it.pillsPerDay > 0 }) return 0

        var streak = 0
        var cursor = LocalDate.now()

        while (true) {
            // Reloads every medicine's full history for each day checked. A medicine with
            // pillsPerDay 0 always passes. Unlike the per-medicine streak, today must also be
            // complete, so an unfinished today gives 0.
            val allComplete = medicines.all { med ->
                val map = medicineDailyDao
                    .getAllDaysForMedicine(med.id)
                    .associate { it.date to it.taken }
                (map[cursor.toString()] ?: 0) >= med.pillsPerDay
            }

            if (!allComplete) break

            streak++
            cursor = cursor.minusDays(1)
        }

        return streak
    }
    private suspend fun calculateStreakForMedicine(medicine: Medicine): Int {
        val map = medicineDailyDao
            .getAllDaysForMedicine(medicine.id)
            .associate { it.date to it.taken }

        if (map.isEmpty() || medicine.pillsPerDay <= 0) return 0

        val today = LocalDate.now()
        var streak = 0
        var cursor = today

        // An incomplete today does not break the streak; counting starts from yesterday
        val todayTaken = map[dateKey(today)] ?: 0
        // For example, pillsPerDay 2, today 1, and the two previous days 2 each gives 2; if today
        // also had 2, the result is 3.
        if (todayTaken < medicine.pillsPerDay) {
            cursor = today.minusDays(1)
        }

        while ((map[dateKey(cursor)] ?: 0) >= medicine.pillsPerDay) {
            streak++
            cursor = cursor.minusDays(1)
        }

        return streak
    }
    private fun dateKey(d: LocalDate): String = d.toString()
    /**
     * Without an id, the Medicine constructor's default id is used.
     */
    fun addNewMedicine(id: Int?, name: String, pillsLeft: Int, pillsPerDay: Int, description: String) {
        viewModelScope.launch {
            if (id != null)
                medicineDao.insertMedicine(Medicine(id, name, pillsLeft, pillsPerDay, description))
            else
                medicineDao.insertMedicine(Medicine(name = name, pillsLeft = pillsLeft, pillsPerDay = pillsPerDay, description = description))
        }
    }
    /**
     * Changes stock directly, without touching daily records or streaks; a positive amount adds
     * pills.
     */
    fun refillOrTakeMedicine(medicine: Medicine, amountRefilled: Int) {
        viewModelScope.launch {
            medicineDao.refillOrTakeMedicine(medicine.id, amountRefilled)
        }
    }
    fun removeMedicine(medicine: Medicine) {
        viewModelScope.launch {
            medicineDao.deleteMedicine(medicine)
        }
    }
}
