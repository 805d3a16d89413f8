/*
 * One chat line on a delivery (table chat_messages). senderType is "CLIENT", "COURIER" or "SYSTEM";
 * remoteId is the server's id of the line, null while it exists only on this device.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "chat_messages")
data class ChatMessage(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val deliveryId: Long,
    val senderType: String,
    val senderName: String,
    val text: String,
    val timestamp: Long = System.currentTimeMillis(),
    val remoteId: Long? = null
) {
    /** The chat code names the sender's role and the server's id of the line. */
    constructor(deliveryId: Long, senderRole: String, senderName: String, text: String, backendId: Long? = null) :
        this(0, deliveryId, senderRole, senderName, text, System.currentTimeMillis(), backendId)
}
