/*
 * Implements DeliveryRepository by passing each call straight to one of six injected DAOs, with no
 * caching or mapping in between. Reads come in two forms: Flow-returning methods for observing
 * data, and suspend methods for single lookups. seedDatabaseWithDefaults is the only method with
 * its own logic. It fills in admin settings, drivers and privacy settings, each only when that
 * data is absent. Calling it again therefore leaves existing data untouched, so it can run on
 * every start.
 */
package com.example.data.repository

import com.example.data.dao.AdminSettingsDao
import com.example.data.dao.ChatDao
import com.example.data.dao.DeliveryDao
import com.example.data.dao.DriverDao
import com.example.data.dao.NotificationDao
import com.example.data.dao.UserPrivacySettingsDao
import com.example.data.model.AdminSettings
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull

class RoomDeliveryRepository @Inject constructor(
    private val deliveryDao: DeliveryDao,
    private val adminSettingsDao: AdminSettingsDao,
    private val driverDao: DriverDao,
    private val chatDao: ChatDao,
    private val userPrivacySettingsDao: UserPrivacySettingsDao,
    private val notificationDao: NotificationDao
) : DeliveryRepository {

    /**
     * These flows are fetched from the DAOs once, when the repository is built. Every collector of
     * this instance shares the same Flow objects, unchanged.
     */
    override val allRequests: Flow<List<DeliveryRequest>> = deliveryDao.getAllRequests()
    override val allDrivers: Flow<List<DriverProfile>> = driverDao.getAllDrivers()
    override val adminSettings: Flow<AdminSettings> = adminSettingsDao.getSettingsFlow().filterNotNull()
    override val privacySettings: Flow<UserPrivacySettings> = userPrivacySettingsDao.getPrivacySettingsFlow().filterNotNull()
    override val allNotifications: Flow<List<NotificationAlert>> = notificationDao.getAllNotifications()

    /**
     * Returns whatever Long the DAO's insert gives back, passed through unchanged.
     */
    override suspend fun insertNotification(notification: NotificationAlert): Long {
        return notificationDao.insertNotification(notification)
    }

    override suspend fun markNotificationAsRead(id: Long) {
        notificationDao.markAsRead(id)
    }

    override suspend fun markAllNotificationsAsRead() {
        notificationDao.markAllAsRead()
    }

    override suspend fun deleteNotification(id: Long) {
        notificationDao.deleteNotification(id)
    }

    override suspend fun clearAllNotifications() {
        notificationDao.clearAllNotifications()
    }

    /**
     * The status string goes to the DAO exactly as given. It is not checked here, so it must match
     * the stored status values exactly, case included.
     */
    override fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>> {
        return deliveryDao.getRequestsByStatus(status)
    }

    override fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>> {
        return deliveryDao.getRequestsForDriver(driverId)
    }

    override fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?> {
        return deliveryDao.getRequestByIdFlow(id)
    }

    override suspend fun getRequestById(id: Long): DeliveryRequest? {
        return deliveryDao.getRequestById(id)
    }

    override suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest? {
        return deliveryDao.getRequestByBackendId(backendId)
    }

    override suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest> {
        return deliveryDao.getRatedDeliveriesForDriver(driverId)
    }

    override suspend fun insertRequest(request: DeliveryRequest): Long {
        return deliveryDao.insertRequest(request)
    }

    override suspend fun updateRequest(request: DeliveryRequest) {
        deliveryDao.updateRequest(request)
    }

    override suspend fun deleteRequest(request: DeliveryRequest) {
        deliveryDao.deleteRequest(request)
    }

    override suspend fun clearRequests() {
        deliveryDao.clearAllRequests()
    }

    /**
     * This uses the DAO's insert method rather than an update method. Writing to an existing row
     * therefore behaves however that insert is declared to handle a conflict.
     */
    override suspend fun updateSettings(settings: AdminSettings) {
        adminSettingsDao.insertSettings(settings)
    }

    override suspend fun getSettings(): AdminSettings? {
        return adminSettingsDao.getSettings()
    }

    /**
     * Like updateSettings, this writes through the DAO's insert method.
     */
    override suspend fun updatePrivacySettings(settings: UserPrivacySettings) {
        userPrivacySettingsDao.insertPrivacySettings(settings)
    }

    override suspend fun getPrivacySettings(): UserPrivacySettings? {
        return userPrivacySettingsDao.getPrivacySettings()
    }

    override suspend fun insertDriver(driver: DriverProfile) {
        driverDao.insertDriver(driver)
    }

    override suspend fun updateDriver(driver: DriverProfile) {
        driverDao.updateDriver(driver)
    }

    override suspend fun deleteDriver(id: Long) {
        driverDao.deleteDriver(id)
    }

    override suspend fun getDriverById(id: Long): DriverProfile? {
        return driverDao.getDriverById(id)
    }

    override fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>> {
        return chatDao.getChatMessages(deliveryId)
    }

    override suspend fun insertChatMessage(message: ChatMessage): Long {
        return chatDao.insertChatMessage(message)
    }

    /**
     * Gives the highest stored remote id for one delivery. In contrast, hasChatRemoteMessage
     * checks a single remote id with no delivery filter.
     */
    override suspend fun maxChatRemoteId(deliveryId: Long): Long {
        return chatDao.maxRemoteId(deliveryId) ?: 0L
    }

    override suspend fun hasChatRemoteMessage(remoteId: Long): Boolean {
        return chatDao.hasRemoteMessage(remoteId)
    }

    /**
     * The three seeding steps are checked and written independently. A database that has settings
     * but no drivers only gets the drivers.
     */
    override suspend fun seedDatabaseWithDefaults() {
        val adminSettings = adminSettingsDao.getSettings()
        // Settings count as missing only when getSettings returns null. The default row always
        // uses id 1.
        if (adminSettings == null) {
            adminSettingsDao.insertSettings(
                AdminSettings(
                    id = 1,
                    basePrice = 150.0,
                    pricePerKm = 60.0,
                    brandName = "Delivro by Northwind Apps",
                    primaryColorHex = "#6750A4",
                    secondaryColorHex = "#21005D"
                )
            )
        }

        // firstOrNull reads just the first emission of the driver flow and then stops collecting.
        // It returns null if the flow ends without emitting, and isNullOrEmpty treats that the
        // same as an empty list.
        val driverList = driverDao.getAllDrivers().firstOrNull()
        // If any driver exists at all, none of the three defaults are inserted, even when ids 101
        // to 103 are absent.
        if (driverList.isNullOrEmpty()) {
            // Each driver is a separate insert call. If a later insert fails, the drivers inserted
            // before it stay, and the list is no longer empty on the next run, so the rest are
            // never added.
            driverDao.insertDriver(
                DriverProfile(
                    id = 101,
                    name = "Test Driver One",
                    phone = "+000 555 00 00 01",
                    vehicleType = "Motorcycle",
                    status = "ONLINE",
                    rating = 4.8f,
                    walletBalance = 1500.0
                )
            )
            driverDao.insertDriver(
                DriverProfile(
                    id = 102,
                    name = "Test Driver Two",
                    phone = "+000 555 00 00 02",
                    vehicleType = "Car",
                    status = "ONLINE",
                    rating = 4.9f,
                    walletBalance = 2800.0
                )
            )
            driverDao.insertDriver(
                DriverProfile(
                    id = 103,
                    name = "Test Driver Three",
                    phone = "+000 555 00 00 03",
                    vehicleType = "Van",
                    status = "OFFLINE",
                    rating = 4.7f,
                    walletBalance = 0.0
                )
            )
        }

        // If no privacy row exists, one is created using UserPrivacySettings' default constructor
        // values.
        val privacySettings = userPrivacySettingsDao.getPrivacySettings()
        if (privacySettings == null) {
            userPrivacySettingsDao.insertPrivacySettings(UserPrivacySettings())
        }
    }
}
