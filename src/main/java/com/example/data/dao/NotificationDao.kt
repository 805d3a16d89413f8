/*
 * Declares the in-app notification queries; Room supplies the implementation.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.NotificationAlert

import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    /**
     * Returns the row id; with REPLACE, a notification whose id already exists overwrites that
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotification(notification: NotificationAlert): Long

    /**
     * Newest first; the Flow emits the list again after each change.
     */
    @Query("SELECT * FROM notification_alerts ORDER BY timestamp DESC")
    fun getAllNotifications(): Flow<List<NotificationAlert>>

    /**
     * An id with no row updates nothing; markAllAsRead sets every row to read, whether it was read
     * already or not.
     */
    @Query("UPDATE notification_alerts SET isRead = 1 WHERE id = :id")
    suspend fun markAsRead(id: Long)

    @Query("UPDATE notification_alerts SET isRead = 1")
    suspend fun markAllAsRead()

    /**
     * Deleting an id that has no row is a no-op.
     */
    @Query("DELETE FROM notification_alerts WHERE id = :id")
    suspend fun deleteNotification(id: Long)

    @Query("DELETE FROM notification_alerts")
    suspend fun clearAllNotifications()
}
