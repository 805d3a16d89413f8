/*
 * Connects a Room database of six tables (deliveries, admin settings, drivers, chat messages,
 * privacy settings and notification alerts) to their DAO implementations. The open delegate from
 * createOpenDelegate creates, drops and checks those tables. createInvalidationTracker and
 * clearAllTables name the same six tables, so a new table has to be added to the SQL, the schema
 * checks, the tracker list and the clear list together. Each DAO is built on first request through
 * a lazy field and then shared by every caller. Room drives the delegate hooks while opening the
 * file; nothing in this class calls them directly.
 */
package com.example.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.example.data.dao.AdminSettingsDao
import com.example.data.dao.AdminSettingsDao_Impl
import com.example.data.dao.ChatDao
import com.example.data.dao.ChatDao_Impl
import com.example.data.dao.DeliveryDao
import com.example.data.dao.DeliveryDao_Impl
import com.example.data.dao.DriverDao
import com.example.data.dao.DriverDao_Impl
import com.example.data.dao.NotificationDao
import com.example.data.dao.NotificationDao_Impl
import com.example.data.dao.UserPrivacySettingsDao
import com.example.data.dao.UserPrivacySettingsDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete subclass of DeliveryDatabase that supplies the schema, change tracking, converter
 * requirements and DAO instances through the overrides the base class asks for.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class DeliveryDatabase_Impl : DeliveryDatabase() {
  /**
   * Kotlin's lazy defaults to synchronized mode, so two threads asking for the delivery DAO at
   * once still get one DeliveryDao_Impl; passing this ties that DAO to this database instance.
   */
  private val _deliveryDao: Lazy<DeliveryDao> = lazy {
    DeliveryDao_Impl(this)
  }

  /**
   * Not constructed until adminSettingsDao() is first called, after which every call returns the
   * same object.
   */
  private val _adminSettingsDao: Lazy<AdminSettingsDao> = lazy {
    AdminSettingsDao_Impl(this)
  }

  /**
   * Same once-only pattern as the other DAO fields, backing driverDao().
   */
  private val _driverDao: Lazy<DriverDao> = lazy {
    DriverDao_Impl(this)
  }

  /**
   * Backs chatDao(); built on first use and then reused.
   */
  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  /**
   * Backs userPrivacySettingsDao(); built on first use and then reused.
   */
  private val _userPrivacySettingsDao: Lazy<UserPrivacySettingsDao> = lazy {
    UserPrivacySettingsDao_Impl(this)
  }

  /**
   * Backs notificationDao(); built on first use and then reused.
   */
  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  /**
   * Builds the object Room uses to open the file, which carries the schema version, the identity
   * strings and the callbacks that create, drop and check the tables.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // 14 is the schema version. The first string is the same value that createAllTables writes
    // into room_master_table, so whenever the table definitions change, both must change together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(14,
        "425ad3b4abbd127d7208d44759a517cf", "5f3404ca0ca238ee217c50d3535a8e8d") {
      // Creates the six app tables and the bookkeeping table. IF NOT EXISTS lets each statement
      // run over a table that already exists without raising an error.
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT means SQLite never reuses an id here: if row 7 is deleted, the next insert
        // gets 8 or higher. driverLat and driverLng carry NOT NULL and so always need a value,
        // while pickupLat, courierLat and similar columns may be null.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `delivery_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `senderName` TEXT NOT NULL, `recipientName` TEXT NOT NULL, `recipientPhone` TEXT NOT NULL, `pickupAddress` TEXT NOT NULL, `dropoffAddress` TEXT NOT NULL, `packageWeightBracket` TEXT NOT NULL, `parcelType` TEXT NOT NULL, `deliveryOption` TEXT NOT NULL, `price` REAL NOT NULL, `paymentMethod` TEXT NOT NULL, `status` TEXT NOT NULL, `driverId` INTEGER, `driverName` TEXT, `driverPhone` TEXT, `backendId` INTEGER, `driverLat` REAL NOT NULL, `driverLng` REAL NOT NULL, `pickupLat` REAL, `pickupLng` REAL, `dropoffLat` REAL, `dropoffLng` REAL, `courierLat` REAL, `courierLng` REAL, `signatureBase64` TEXT, `photoBase64` TEXT, `rating` INTEGER NOT NULL, `review` TEXT, `scheduledPickupTime` TEXT, `timestamp` INTEGER NOT NULL, `codAmount` REAL)")
        // id has no AUTOINCREMENT, so callers supply it themselves, and the primary key is
        // declared at table level rather than on the column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `admin_settings` (`id` INTEGER NOT NULL, `basePrice` REAL NOT NULL, `pricePerKm` REAL NOT NULL, `includedKm` REAL NOT NULL, `areaRadiusKm` REAL NOT NULL, `multiplierUnder1kg` REAL NOT NULL, `multiplier1to5kg` REAL NOT NULL, `multiplier5to10kg` REAL NOT NULL, `multiplierOver10kg` REAL NOT NULL, `brandName` TEXT NOT NULL, `primaryColorHex` TEXT NOT NULL, `secondaryColorHex` TEXT NOT NULL, `adminPin` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // drivers also keys on a caller-supplied id; onboarded and backgroundChecked are INTEGER
        // because SQLite has no boolean type.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `drivers` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `vehicleType` TEXT NOT NULL, `status` TEXT NOT NULL, `rating` REAL NOT NULL, `earningsToday` REAL NOT NULL, `walletBalance` REAL NOT NULL, `onboarded` INTEGER NOT NULL, `backgroundChecked` INTEGER NOT NULL, `idPhotoBase64` TEXT, `idNumber` TEXT, `dateOfBirth` TEXT, PRIMARY KEY(`id`))")
        // deliveryId refers to a delivery only by value. There is no FOREIGN KEY clause, so
        // deleting a delivery row leaves its messages in this table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deliveryId` INTEGER NOT NULL, `senderType` TEXT NOT NULL, `senderName` TEXT NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `remoteId` INTEGER)")
        // Every allow/show flag is an INTEGER NOT NULL, and registeredCourierId is the only
        // nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_privacy_settings` (`id` INTEGER NOT NULL, `allowLocationPermission` INTEGER NOT NULL, `allowCameraPermission` INTEGER NOT NULL, `allowNotificationPermission` INTEGER NOT NULL, `allowRideTelemetryTracking` INTEGER NOT NULL, `showPhoneNumberToCourier` INTEGER NOT NULL, `showRealNameToCourier` INTEGER NOT NULL, `profileVisibilityMode` TEXT NOT NULL, `language` TEXT NOT NULL, `registeredCourierId` INTEGER, PRIMARY KEY(`id`))")
        // isRead is an INTEGER flag; ids increase without reuse, as in delivery_requests.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_alerts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `type` TEXT NOT NULL)")
        // Bookkeeping table whose single row holds the identity string that Room compares when the
        // file is opened again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps one row for the fixed id, so running this again overwrites the
        // row instead of failing on the primary key.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '425ad3b4abbd127d7208d44759a517cf')")
      }

      // Drops the same six tables that createAllTables makes, but leaves room_master_table in
      // place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `delivery_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `admin_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `drivers`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `user_privacy_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `notification_alerts`")
      }

      // Nothing extra runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Sets up change tracking on this connection so that writes to the six tables reach
        // observers registered with the invalidation tracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS content-sync triggers before migrations run. This schema declares no FTS
        // tables, which matches the empty shadow-table map in createInvalidationTracker.
        dropFtsSyncTriggers(connection)
      }

      // Nothing extra runs after migrations finish.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the six tables in the same order as createAllTables. For each one it builds the
      // expected shape, reads the real one from the file and returns at the first mismatch with a
      // message naming the table and both shapes. It passes only when all six match.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsDeliveryRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, NOT NULL flag, primary-key position and
        // default value. id is the only column with position 1, and no column declares a default.
        _columnsDeliveryRequests.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsDeliveryRequests.put("senderName", TableInfo.Column("senderName", "TEXT", true, 0,
            null, 1))
        _columnsDeliveryRequests.put("recipientName", TableInfo.Column("recipientName", "TEXT",
            true, 0, null, 1))
        _columnsDeliveryRequests.put("recipientPhone", TableInfo.Column("recipientPhone", "TEXT",
            true, 0, null, 1))
        _columnsDeliveryRequests.put("pickupAddress", TableInfo.Column("pickupAddress", "TEXT",
            true, 0, null, 1))
        _columnsDeliveryRequests.put("dropoffAddress", TableInfo.Column("dropoffAddress", "TEXT",
            true, 0, null, 1))
        _columnsDeliveryRequests.put("packageWeightBracket", TableInfo.Column("packageWeightBracket",
            "TEXT", true, 0, null, 1))
        _columnsDeliveryRequests.put("parcelType", TableInfo.Column("parcelType", "TEXT", true, 0,
            null, 1))
        _columnsDeliveryRequests.put("deliveryOption", TableInfo.Column("deliveryOption", "TEXT",
            true, 0, null, 1))
        _columnsDeliveryRequests.put("price", TableInfo.Column("price", "REAL", true, 0, null, 1))
        _columnsDeliveryRequests.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT",
            true, 0, null, 1))
        _columnsDeliveryRequests.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        // driverId passes false because its CREATE TABLE column lacks NOT NULL. If the flag and
        // the SQL disagree, validation fails on every open.
        _columnsDeliveryRequests.put("driverId", TableInfo.Column("driverId", "INTEGER", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("driverName", TableInfo.Column("driverName", "TEXT", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("driverPhone", TableInfo.Column("driverPhone", "TEXT", false,
            0, null, 1))
        _columnsDeliveryRequests.put("backendId", TableInfo.Column("backendId", "INTEGER", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("driverLat", TableInfo.Column("driverLat", "REAL", true, 0,
            null, 1))
        _columnsDeliveryRequests.put("driverLng", TableInfo.Column("driverLng", "REAL", true, 0,
            null, 1))
        _columnsDeliveryRequests.put("pickupLat", TableInfo.Column("pickupLat", "REAL", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("pickupLng", TableInfo.Column("pickupLng", "REAL", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("dropoffLat", TableInfo.Column("dropoffLat", "REAL", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("dropoffLng", TableInfo.Column("dropoffLng", "REAL", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("courierLat", TableInfo.Column("courierLat", "REAL", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("courierLng", TableInfo.Column("courierLng", "REAL", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("signatureBase64", TableInfo.Column("signatureBase64", "TEXT",
            false, 0, null, 1))
        _columnsDeliveryRequests.put("photoBase64", TableInfo.Column("photoBase64", "TEXT", false, 0,
            null, 1))
        _columnsDeliveryRequests.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null,
            1))
        _columnsDeliveryRequests.put("review", TableInfo.Column("review", "TEXT", false, 0, null, 1))
        _columnsDeliveryRequests.put("scheduledPickupTime", TableInfo.Column("scheduledPickupTime",
            "TEXT", false, 0, null, 1))
        _columnsDeliveryRequests.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, 1))
        _columnsDeliveryRequests.put("codAmount", TableInfo.Column("codAmount", "REAL", false, 0,
            null, 1))
        // The empty sets require this table to have no foreign keys and no indices, so adding an
        // index to the SQL alone would make the comparison fail.
        val _foreignKeysDeliveryRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDeliveryRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDeliveryRequests: TableInfo = TableInfo("delivery_requests",
            _columnsDeliveryRequests, _foreignKeysDeliveryRequests, _indicesDeliveryRequests)
        // read() inspects the live table, so the comparison reflects what the file actually
        // contains, including any changes made by migrations.
        val _existingDeliveryRequests: TableInfo = read(connection, "delivery_requests")
        // TableInfo equality compares columns, foreign keys and indices, so an extra, missing or
        // retyped column fails the check here.
        if (!_infoDeliveryRequests.equals(_existingDeliveryRequests)) {
          // The message names the table and its model class, then gives both shapes after Expected
          // and Found; trimMargin strips the leading margin bars.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |delivery_requests(com.example.data.model.DeliveryRequest).
              | Expected:
              |""".trimMargin() + _infoDeliveryRequests + """
              |
              | Found:
              |""".trimMargin() + _existingDeliveryRequests)
        }
        // Same build, read and compare sequence for admin_settings.
        val _columnsAdminSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The table-level PRIMARY KEY(`id`) in the SQL still reads back as position 1, so where
        // the key is declared does not change the result.
        _columnsAdminSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsAdminSettings.put("basePrice", TableInfo.Column("basePrice", "REAL", true, 0, null,
            1))
        _columnsAdminSettings.put("pricePerKm", TableInfo.Column("pricePerKm", "REAL", true, 0, null,
            1))
        _columnsAdminSettings.put("includedKm", TableInfo.Column("includedKm", "REAL", true, 0, null,
            1))
        _columnsAdminSettings.put("areaRadiusKm", TableInfo.Column("areaRadiusKm", "REAL", true, 0,
            null, 1))
        _columnsAdminSettings.put("multiplierUnder1kg", TableInfo.Column("multiplierUnder1kg",
            "REAL", true, 0, null, 1))
        _columnsAdminSettings.put("multiplier1to5kg", TableInfo.Column("multiplier1to5kg", "REAL",
            true, 0, null, 1))
        _columnsAdminSettings.put("multiplier5to10kg", TableInfo.Column("multiplier5to10kg", "REAL",
            true, 0, null, 1))
        _columnsAdminSettings.put("multiplierOver10kg", TableInfo.Column("multiplierOver10kg",
            "REAL", true, 0, null, 1))
        _columnsAdminSettings.put("brandName", TableInfo.Column("brandName", "TEXT", true, 0, null,
            1))
        _columnsAdminSettings.put("primaryColorHex", TableInfo.Column("primaryColorHex", "TEXT",
            true, 0, null, 1))
        _columnsAdminSettings.put("secondaryColorHex", TableInfo.Column("secondaryColorHex", "TEXT",
            true, 0, null, 1))
        _columnsAdminSettings.put("adminPin", TableInfo.Column("adminPin", "TEXT", true, 0, null, 1))
        val _foreignKeysAdminSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdminSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAdminSettings: TableInfo = TableInfo("admin_settings", _columnsAdminSettings,
            _foreignKeysAdminSettings, _indicesAdminSettings)
        val _existingAdminSettings: TableInfo = read(connection, "admin_settings")
        if (!_infoAdminSettings.equals(_existingAdminSettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |admin_settings(com.example.data.model.AdminSettings).
              | Expected:
              |""".trimMargin() + _infoAdminSettings + """
              |
              | Found:
              |""".trimMargin() + _existingAdminSettings)
        }
        // Same check for drivers: thirteen columns, with only the last three nullable.
        val _columnsDrivers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDrivers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsDrivers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, 1))
        _columnsDrivers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null, 1))
        _columnsDrivers.put("vehicleType", TableInfo.Column("vehicleType", "TEXT", true, 0, null, 1))
        _columnsDrivers.put("status", TableInfo.Column("status", "TEXT", true, 0, null, 1))
        _columnsDrivers.put("rating", TableInfo.Column("rating", "REAL", true, 0, null, 1))
        _columnsDrivers.put("earningsToday", TableInfo.Column("earningsToday", "REAL", true, 0, null,
            1))
        _columnsDrivers.put("walletBalance", TableInfo.Column("walletBalance", "REAL", true, 0, null,
            1))
        // onboarded is expected as INTEGER NOT NULL, matching how the CREATE TABLE stores the
        // flag.
        _columnsDrivers.put("onboarded", TableInfo.Column("onboarded", "INTEGER", true, 0, null, 1))
        _columnsDrivers.put("backgroundChecked", TableInfo.Column("backgroundChecked", "INTEGER",
            true, 0, null, 1))
        _columnsDrivers.put("idPhotoBase64", TableInfo.Column("idPhotoBase64", "TEXT", false, 0,
            null, 1))
        _columnsDrivers.put("idNumber", TableInfo.Column("idNumber", "TEXT", false, 0, null, 1))
        _columnsDrivers.put("dateOfBirth", TableInfo.Column("dateOfBirth", "TEXT", false, 0, null,
            1))
        val _foreignKeysDrivers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDrivers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDrivers: TableInfo = TableInfo("drivers", _columnsDrivers, _foreignKeysDrivers,
            _indicesDrivers)
        val _existingDrivers: TableInfo = read(connection, "drivers")
        // Any difference in the drivers shape stops validation here, before chat_messages is
        // examined.
        if (!_infoDrivers.equals(_existingDrivers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |drivers(com.example.data.model.DriverProfile).
              | Expected:
              |""".trimMargin() + _infoDrivers + """
              |
              | Found:
              |""".trimMargin() + _existingDrivers)
        }
        // Same check for chat_messages, whose id is the only auto-incremented key among the tables
        // checked so far after delivery_requests.
        val _columnsChatMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsChatMessages.put("deliveryId", TableInfo.Column("deliveryId", "INTEGER", true, 0,
            null, 1))
        _columnsChatMessages.put("senderType", TableInfo.Column("senderType", "TEXT", true, 0, null,
            1))
        _columnsChatMessages.put("senderName", TableInfo.Column("senderName", "TEXT", true, 0, null,
            1))
        _columnsChatMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null, 1))
        _columnsChatMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            1))
        // remoteId is the only nullable column in this table, matching the CREATE TABLE.
        _columnsChatMessages.put("remoteId", TableInfo.Column("remoteId", "INTEGER", false, 0, null,
            1))
        val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChatMessages: TableInfo = TableInfo("chat_messages", _columnsChatMessages,
            _foreignKeysChatMessages, _indicesChatMessages)
        val _existingChatMessages: TableInfo = read(connection, "chat_messages")
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |chat_messages(com.example.data.model.ChatMessage).
              | Expected:
              |""".trimMargin() + _infoChatMessages + """
              |
              | Found:
              |""".trimMargin() + _existingChatMessages)
        }
        // Same check for user_privacy_settings.
        val _columnsUserPrivacySettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserPrivacySettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsUserPrivacySettings.put("allowLocationPermission",
            TableInfo.Column("allowLocationPermission", "INTEGER", true, 0, null, 1))
        _columnsUserPrivacySettings.put("allowCameraPermission",
            TableInfo.Column("allowCameraPermission", "INTEGER", true, 0, null, 1))
        _columnsUserPrivacySettings.put("allowNotificationPermission",
            TableInfo.Column("allowNotificationPermission", "INTEGER", true, 0, null, 1))
        _columnsUserPrivacySettings.put("allowRideTelemetryTracking",
            TableInfo.Column("allowRideTelemetryTracking", "INTEGER", true, 0, null, 1))
        _columnsUserPrivacySettings.put("showPhoneNumberToCourier",
            TableInfo.Column("showPhoneNumberToCourier", "INTEGER", true, 0, null, 1))
        _columnsUserPrivacySettings.put("showRealNameToCourier",
            TableInfo.Column("showRealNameToCourier", "INTEGER", true, 0, null, 1))
        _columnsUserPrivacySettings.put("profileVisibilityMode",
            TableInfo.Column("profileVisibilityMode", "TEXT", true, 0, null, 1))
        _columnsUserPrivacySettings.put("language", TableInfo.Column("language", "TEXT", true, 0,
            null, 1))
        // registeredCourierId passes false for NOT NULL, as the SQL declares it without the
        // constraint.
        _columnsUserPrivacySettings.put("registeredCourierId",
            TableInfo.Column("registeredCourierId", "INTEGER", false, 0, null, 1))
        val _foreignKeysUserPrivacySettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserPrivacySettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserPrivacySettings: TableInfo = TableInfo("user_privacy_settings",
            _columnsUserPrivacySettings, _foreignKeysUserPrivacySettings, _indicesUserPrivacySettings)
        val _existingUserPrivacySettings: TableInfo = read(connection, "user_privacy_settings")
        if (!_infoUserPrivacySettings.equals(_existingUserPrivacySettings)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_privacy_settings(com.example.data.model.UserPrivacySettings).
              | Expected:
              |""".trimMargin() + _infoUserPrivacySettings + """
              |
              | Found:
              |""".trimMargin() + _existingUserPrivacySettings)
        }
        // Same check for notification_alerts, the last table in the sequence.
        val _columnsNotificationAlerts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationAlerts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsNotificationAlerts.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsNotificationAlerts.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            1))
        _columnsNotificationAlerts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, 1))
        _columnsNotificationAlerts.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            1))
        _columnsNotificationAlerts.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        val _foreignKeysNotificationAlerts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationAlerts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationAlerts: TableInfo = TableInfo("notification_alerts",
            _columnsNotificationAlerts, _foreignKeysNotificationAlerts, _indicesNotificationAlerts)
        val _existingNotificationAlerts: TableInfo = read(connection, "notification_alerts")
        // A mismatch here is reported only after all five earlier tables have passed.
        if (!_infoNotificationAlerts.equals(_existingNotificationAlerts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notification_alerts(com.example.data.model.NotificationAlert).
              | Expected:
              |""".trimMargin() + _infoNotificationAlerts + """
              |
              | Found:
              |""".trimMargin() + _existingNotificationAlerts)
        }
        // Reached only when all six tables matched; the message is null because there is nothing
        // to report.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    // Room keeps this delegate and calls its hooks while opening the file.
    return _openDelegate
  }

  /**
   * Lists the tables whose writes notify observers. Both maps are empty because the schema has no
   * FTS shadow tables and no views.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // The names must match the CREATE TABLE names exactly; a table left out here could change
    // without its observers being told.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "delivery_requests",
        "admin_settings", "drivers", "chat_messages", "user_privacy_settings", "notification_alerts")
  }

  public override fun clearAllTables() {
    // Deletes the rows of all six tables but keeps the tables themselves. false matches the empty
    // foreign-key sets checked during validation.
    super.performClear(false, "delivery_requests", "admin_settings", "drivers", "chat_messages",
        "user_privacy_settings", "notification_alerts")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports through
   * getRequiredConverters, so the base class can check that those converters were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Each entry pairs the interface with its own implementation's list; a DAO added later needs
    // its own line here.
    _typeConvertersMap.put(DeliveryDao::class, DeliveryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdminSettingsDao::class, AdminSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DriverDao::class, DriverDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserPrivacySettingsDao::class,
        UserPrivacySettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are required, so the returned set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Always returns an empty list and ignores the spec map, so this class supplies no automatic
   * migration between schema versions.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the shared DeliveryDao, building it on the first call.
   */
  public override fun deliveryDao(): DeliveryDao = _deliveryDao.value

  /**
   * Returns the shared AdminSettingsDao from its lazy field.
   */
  public override fun adminSettingsDao(): AdminSettingsDao = _adminSettingsDao.value

  /**
   * Returns the shared DriverDao from its lazy field.
   */
  public override fun driverDao(): DriverDao = _driverDao.value

  /**
   * Returns the shared ChatDao from its lazy field.
   */
  public override fun chatDao(): ChatDao = _chatDao.value

  /**
   * Returns the shared UserPrivacySettingsDao from its lazy field.
   */
  public override fun userPrivacySettingsDao(): UserPrivacySettingsDao = _userPrivacySettingsDao.value

  /**
   * Returns the shared NotificationDao from its lazy field.
   */
  public override fun notificationDao(): NotificationDao = _notificationDao.value
}
