/*
 * Declares the driver profile queries as an interface; Room supplies the implementation of each
 * call.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.DriverProfile

import kotlinx.coroutines.flow.Flow

@Dao
interface DriverDao {
    /**
     * REPLACE drops an existing row with the same key and writes the new profile in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDriver(driver: DriverProfile)

    @Update
    suspend fun updateDriver(driver: DriverProfile)

    @Query("SELECT * FROM driver_profiles ORDER BY createdAt DESC")
    fun getAllDrivers(): Flow<List<DriverProfile>>

    @Query("SELECT * FROM driver_profiles WHERE id = :id LIMIT 1")
    suspend fun getDriverById(id: Long): DriverProfile?

    @Query("DELETE FROM driver_profiles WHERE id = :id")
    suspend fun deleteDriver(id: Long)
}
