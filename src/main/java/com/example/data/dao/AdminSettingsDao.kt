/*
 * Declares the admin settings queries (the single row with id 1); Room supplies the implementation.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.AdminSettings

import kotlinx.coroutines.flow.Flow

@Dao
interface AdminSettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(settings: AdminSettings)

    @Query("SELECT * FROM admin_settings WHERE id = 1")
    fun getSettingsFlow(): Flow<AdminSettings?>

    @Query("SELECT * FROM admin_settings WHERE id = 1")
    suspend fun getSettings(): AdminSettings?
}
