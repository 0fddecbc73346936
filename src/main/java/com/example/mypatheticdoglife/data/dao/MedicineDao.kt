/*
 * Room access to the medicine table: a live Flow of all rows sorted by id, an insert that replaces
 * conflicting rows, a delete, and an in-place change to amount.
 */
package com.example.mypatheticdoglife.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.mypatheticdoglife.data.entities.Medicine
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicineDao {
    @Query("SELECT * FROM medicine ORDER BY id")
    fun getAllMedicine(): Flow<List<Medicine>>

    /**
     * With REPLACE, inserting a Medicine that conflicts with a stored row overwrites that row, so
     * this call also updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMedicine(medicine: Medicine)

    @Delete
    suspend fun deleteMedicine(medicine: Medicine)

    // Sumar al inventario (compra/refill)
    @Query("UPDATE medicine SET amount = amount + :amountRefilled WHERE id = :medicineId")
    suspend fun refillOrTakeMedicine(medicineId: Int, amountRefilled: Int)

}
