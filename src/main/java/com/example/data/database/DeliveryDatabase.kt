/*
 * The app's Room database (schema version 14). DeliveryDatabase_Impl, checked in, is its generated
 * implementation; getDatabase gives the one instance of the process.
 */
package com.example.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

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

/**
 * These six entities make the tables; since the builder gives no migrations and falls back
 * destructively, any version change drops every table, so local deliveries, chats, notifications
 * and settings are lost.
 */
@Database(
    entities = [DeliveryRequest::class, AdminSettings::class, DriverProfile::class, ChatMessage::class,
        UserPrivacySettings::class, NotificationAlert::class],
    version = 14,
    exportSchema = false
)
abstract class DeliveryDatabase : RoomDatabase() {
    abstract fun deliveryDao(): DeliveryDao
    abstract fun adminSettingsDao(): AdminSettingsDao
    abstract fun driverDao(): DriverDao
    abstract fun chatDao(): ChatDao
    abstract fun userPrivacySettingsDao(): UserPrivacySettingsDao
    abstract fun notificationDao(): NotificationDao

    companion object {
        /**
         * Volatile so that an instance written by one thread is seen by threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: DeliveryDatabase? = null

        fun getDatabase(context: Context): DeliveryDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock: two threads that both saw null before locking
                // would otherwise build two databases; applicationContext keeps the instance from
                // holding an Activity.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, DeliveryDatabase::class.java, "delivery_database")
                    .fallbackToDestructiveMigration(dropAllTables = true)
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
