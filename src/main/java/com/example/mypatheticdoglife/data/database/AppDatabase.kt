/*
 * Room database with the Medicine and MedicineDaily tables at schema version 4. Room generates the
 * implementation, and the two abstract methods return the DAOs for those tables.
 */
package com.example.mypatheticdoglife.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.example.mypatheticdoglife.data.dao.MedicineDailyDao
import com.example.mypatheticdoglife.data.dao.MedicineDao
import com.example.mypatheticdoglife.data.entities.Medicine
import com.example.mypatheticdoglife.data.entities.MedicineDaily

@Database(
    entities = [Medicine::class, MedicineDaily::class], version = 4,
)

abstract class AppDatabase: RoomDatabase() {
    abstract fun medicineDao(): MedicineDao
    abstract fun medicineDailyDao(): MedicineDailyDao
}
