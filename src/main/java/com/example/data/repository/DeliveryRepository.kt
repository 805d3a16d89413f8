/*
 * What the app reads and writes locally: delivery requests, drivers, settings, privacy settings,
 * notifications and chat lines. RoomDeliveryRepository implements it over the Room DAOs.
 */
package com.example.data.repository

import com.example.data.model.AdminSettings
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings

import kotlinx.coroutines.flow.Flow

/**
 * Declares the contract for the app's local data. Members typed as Flow can be collected to follow
 * a table or a row as it changes, while the suspend functions read or write once and must run
 * inside a coroutine. Requests can be found by local id or by backend id. Settings and privacy
 * settings each come both as a stream and as a one-shot read that may be null.
 */
interface DeliveryRepository {
    val allRequests: Flow<List<DeliveryRequest>>
    val allDrivers: Flow<List<DriverProfile>>
    val adminSettings: Flow<AdminSettings>
    val privacySettings: Flow<UserPrivacySettings>
    val allNotifications: Flow<List<NotificationAlert>>
    suspend fun insertNotification(notification: NotificationAlert): Long
    suspend fun markNotificationAsRead(id: Long)
    suspend fun markAllNotificationsAsRead()
    suspend fun deleteNotification(id: Long)
    suspend fun clearAllNotifications()
    fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>>
    fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>>
    /**
     * The nullable element stands for no request having this id; getRequestById is the one-shot
     * read of the same row.
     */
    fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?>
    suspend fun getRequestById(id: Long): DeliveryRequest?
    suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest?
    suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest>
    suspend fun insertRequest(request: DeliveryRequest): Long
    suspend fun updateRequest(request: DeliveryRequest)
    suspend fun deleteRequest(request: DeliveryRequest)
    suspend fun clearRequests()
    suspend fun updateSettings(settings: AdminSettings)
    /**
     * Unlike the non-null adminSettings stream, this read is nullable, so callers must handle the
     * case where no settings are stored yet.
     */
    suspend fun getSettings(): AdminSettings?
    suspend fun updatePrivacySettings(settings: UserPrivacySettings)
    suspend fun getPrivacySettings(): UserPrivacySettings?
    suspend fun insertDriver(driver: DriverProfile)
    suspend fun updateDriver(driver: DriverProfile)
    suspend fun deleteDriver(id: Long)
    suspend fun getDriverById(id: Long): DriverProfile?
    fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>>
    suspend fun insertChatMessage(message: ChatMessage): Long
    /**
     * Works per delivery and returns a plain Long, so callers get a number rather than null even
     * for a delivery with no chat lines.
     */
    suspend fun maxChatRemoteId(deliveryId: Long): Long
    suspend fun hasChatRemoteMessage(remoteId: Long): Boolean
    suspend fun seedDatabaseWithDefaults()
}
