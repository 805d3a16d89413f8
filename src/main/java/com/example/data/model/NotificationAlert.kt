/*
 * Alert record whose timestamp defaults to the creation time in epoch milliseconds and whose
 * isRead flag defaults to false.
 */
package com.example.data.model

data class NotificationAlert(
    val id: Long = 0,
    val title: String,
    val message: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isRead: Boolean = false,
    val type: String
)
