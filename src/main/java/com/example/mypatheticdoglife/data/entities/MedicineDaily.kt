package com.example.mypatheticdoglife.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * How many pills of one medicine were taken on one date (ISO yyyy-MM-dd). The key
 * (medicineProperty, date) makes MedicineDailyDao.upsert replace that day's row.
 */
@Entity(tableName = "medicine_daily", primaryKeys = ["medicineProperty", "date"])
data class MedicineDaily(
    @ColumnInfo(name = "medicineProperty") val medicineId: Int,
    val date: String,
    val taken: Int
)
