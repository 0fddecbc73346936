package com.example.mypatheticdoglife.data.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate one on insert. MedicineDao's SQL names the stock column amount.
 */
@Entity(tableName = "medicine")
data class Medicine(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val name: String,
    @ColumnInfo(name = "amount") val pillsLeft: Int,
    val pillsPerDay: Int,
    val description: String
)
