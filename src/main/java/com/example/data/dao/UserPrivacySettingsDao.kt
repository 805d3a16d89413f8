/*
 * Declares the privacy settings queries (the single row with id 1); Room supplies the implementation.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.UserPrivacySettings

import kotlinx.coroutines.flow.Flow

@Dao
interface UserPrivacySettingsDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrivacySettings(settings: UserPrivacySettings)

    @Query("SELECT * FROM user_privacy_settings WHERE id = 1")
    fun getPrivacySettingsFlow(): Flow<UserPrivacySettings?>

    @Query("SELECT * FROM user_privacy_settings WHERE id = 1")
    suspend fun getPrivacySettings(): UserPrivacySettings?
}
