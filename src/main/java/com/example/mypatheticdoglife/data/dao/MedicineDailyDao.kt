package com.example.mypatheticdoglife.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.mypatheticdoglife.data.entities.MedicineDaily
import kotlinx.coroutines.flow.Flow

/**
 * Dates are plain strings, so lookups need the exact same format, and ORDER BY date DESC sorts
 * text, newest first only if that format sorts like the date.
 */
@Dao
interface MedicineDailyDao {

    // Insertar o actualizar por el UNIQUE(medicineId, date)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(intake: MedicineDaily)

    // Todas las filas de UNA fecha (para pintar la lista o el progreso)
    @Query("SELECT * FROM medicine_daily WHERE date = :date")
    fun getIntakeForDate(date: String): Flow<List<MedicineDaily>>

    // Todos los días en los que se ha tomado esta medicina
    @Query("SELECT * FROM medicine_daily WHERE medicineProperty = :medicineId ORDER BY date DESC")
    suspend fun getAllDaysForMedicine(medicineId: Int): List<MedicineDaily>

    // Cantidad tomada de una medicina en una fecha concreta (para preseleccionar en el diario)
    @Query("SELECT taken FROM medicine_daily WHERE medicineProperty = :medicineId AND date = :date LIMIT 1")
    suspend fun getTaken(medicineId: Int, date: String): Int?

    @Query("SELECT * FROM medicine_daily ORDER BY date DESC")
    fun getAllDaysForAllMedicines(): Flow<List<MedicineDaily>>
}
