/*
 * Declares the chat line queries; Room supplies the implementation.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.ChatMessage

import kotlinx.coroutines.flow.Flow

@Dao
interface ChatDao {
    /**
     * Returns the row id; a message built with id 0 gets a newly generated id, while one whose id
     * already exists replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMessage(message: ChatMessage): Long

    @Query("SELECT * FROM chat_messages WHERE deliveryId = :deliveryId ORDER BY timestamp ASC")
    fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>>

    /**
     * MAX skips null remoteIds, so lines that exist only on this device do not count; the result
     * is null when the delivery has no server line yet.
     */
    @Query("SELECT MAX(remoteId) FROM chat_messages WHERE deliveryId = :deliveryId")
    suspend fun maxRemoteId(deliveryId: Long): Long?

    @Query("SELECT EXISTS(SELECT 1 FROM chat_messages WHERE remoteId = :remoteId)")
    suspend fun hasRemoteMessage(remoteId: Long): Boolean
}
