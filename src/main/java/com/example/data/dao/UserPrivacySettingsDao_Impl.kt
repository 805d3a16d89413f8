package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.UserPrivacySettings
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ANNOTATION",
    "REDUNDANT_PROJECTION",
    "ARRAY_EQUALS_IN_ANNOTATION",
    "REMOVAL_OF_PARENTHESES_FROM_ANNOTATION_ENTRY",
    "DEFAULT_VALUE_NOT_IN_DEFAULT_CONSTRUCTOR",
    "RETURN_TYPE_TOP_LEVEL_COMPOSABLE",
    "ComposableNaming", "RedundantVisibilityModifier", "Unnecessary", "UNUSED_VARIABLE")
@Generated(value = ["androidx.room.RoomProcessor"])
public class UserPrivacySettingsDao_Impl(
  __db: RoomDatabase,
) : UserPrivacySettingsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUserPrivacySettings: EntityInsertAdapter<UserPrivacySettings>
  init {
    this.__db = __db
    this.__insertAdapterOfUserPrivacySettings = object : EntityInsertAdapter<UserPrivacySettings>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `user_privacy_settings` (`id`,`allowLocationPermission`,`allowCameraPermission`,`allowNotificationPermission`,`allowRideTelemetryTracking`,`showPhoneNumberToCourier`,`showRealNameToCourier`,`profileVisibilityMode`,`language`,`registeredCourierId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserPrivacySettings) {
        statement.bindLong(1, entity.id.toLong())
        val _tmp: Int = if (entity.allowLocationPermission) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.allowCameraPermission) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.allowNotificationPermission) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.allowRideTelemetryTracking) 1 else 0
        statement.bindLong(5, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.showPhoneNumberToCourier) 1 else 0
        statement.bindLong(6, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.showRealNameToCourier) 1 else 0
        statement.bindLong(7, _tmp_5.toLong())
        statement.bindText(8, entity.profileVisibilityMode)
        statement.bindText(9, entity.language)
        val _tmpRegisteredCourierId: Long? = entity.registeredCourierId
        if (_tmpRegisteredCourierId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRegisteredCourierId)
        }
      }
    }
  }

  public override suspend fun insertPrivacySettings(settings: UserPrivacySettings): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserPrivacySettings.insert(_connection, settings)
  }

  public override fun getPrivacySettingsFlow(): Flow<UserPrivacySettings?> {
    val _sql: String = "SELECT * FROM user_privacy_settings WHERE id = 1"
    return createFlow(__db, false, arrayOf("user_privacy_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAllowLocationPermission: Int = getColumnIndexOrThrow(_stmt,
            "allowLocationPermission")
        val _columnIndexOfAllowCameraPermission: Int = getColumnIndexOrThrow(_stmt,
            "allowCameraPermission")
        val _columnIndexOfAllowNotificationPermission: Int = getColumnIndexOrThrow(_stmt,
            "allowNotificationPermission")
        val _columnIndexOfAllowRideTelemetryTracking: Int = getColumnIndexOrThrow(_stmt,
            "allowRideTelemetryTracking")
        val _columnIndexOfShowPhoneNumberToCourier: Int = getColumnIndexOrThrow(_stmt,
            "showPhoneNumberToCourier")
        val _columnIndexOfShowRealNameToCourier: Int = getColumnIndexOrThrow(_stmt,
            "showRealNameToCourier")
        val _columnIndexOfProfileVisibilityMode: Int = getColumnIndexOrThrow(_stmt,
            "profileVisibilityMode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfRegisteredCourierId: Int = getColumnIndexOrThrow(_stmt,
            "registeredCourierId")
        val _result: UserPrivacySettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAllowLocationPermission: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowLocationPermission).toInt()
          _tmpAllowLocationPermission = _tmp != 0
          val _tmpAllowCameraPermission: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowCameraPermission).toInt()
          _tmpAllowCameraPermission = _tmp_1 != 0
          val _tmpAllowNotificationPermission: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowNotificationPermission).toInt()
          _tmpAllowNotificationPermission = _tmp_2 != 0
          val _tmpAllowRideTelemetryTracking: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowRideTelemetryTracking).toInt()
          _tmpAllowRideTelemetryTracking = _tmp_3 != 0
          val _tmpShowPhoneNumberToCourier: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfShowPhoneNumberToCourier).toInt()
          _tmpShowPhoneNumberToCourier = _tmp_4 != 0
          val _tmpShowRealNameToCourier: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfShowRealNameToCourier).toInt()
          _tmpShowRealNameToCourier = _tmp_5 != 0
          val _tmpProfileVisibilityMode: String
          _tmpProfileVisibilityMode = _stmt.getText(_columnIndexOfProfileVisibilityMode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpRegisteredCourierId: Long?
          if (_stmt.isNull(_columnIndexOfRegisteredCourierId)) {
            _tmpRegisteredCourierId = null
          } else {
            _tmpRegisteredCourierId = _stmt.getLong(_columnIndexOfRegisteredCourierId)
          }
          _result =
              UserPrivacySettings(_tmpId,_tmpAllowLocationPermission,_tmpAllowCameraPermission,_tmpAllowNotificationPermission,_tmpAllowRideTelemetryTracking,_tmpShowPhoneNumberToCourier,_tmpShowRealNameToCourier,_tmpProfileVisibilityMode,_tmpLanguage,_tmpRegisteredCourierId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPrivacySettings(): UserPrivacySettings? {
    val _sql: String = "SELECT * FROM user_privacy_settings WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAllowLocationPermission: Int = getColumnIndexOrThrow(_stmt,
            "allowLocationPermission")
        val _columnIndexOfAllowCameraPermission: Int = getColumnIndexOrThrow(_stmt,
            "allowCameraPermission")
        val _columnIndexOfAllowNotificationPermission: Int = getColumnIndexOrThrow(_stmt,
            "allowNotificationPermission")
        val _columnIndexOfAllowRideTelemetryTracking: Int = getColumnIndexOrThrow(_stmt,
            "allowRideTelemetryTracking")
        val _columnIndexOfShowPhoneNumberToCourier: Int = getColumnIndexOrThrow(_stmt,
            "showPhoneNumberToCourier")
        val _columnIndexOfShowRealNameToCourier: Int = getColumnIndexOrThrow(_stmt,
            "showRealNameToCourier")
        val _columnIndexOfProfileVisibilityMode: Int = getColumnIndexOrThrow(_stmt,
            "profileVisibilityMode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfRegisteredCourierId: Int = getColumnIndexOrThrow(_stmt,
            "registeredCourierId")
        val _result: UserPrivacySettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAllowLocationPermission: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowLocationPermission).toInt()
          _tmpAllowLocationPermission = _tmp != 0
          val _tmpAllowCameraPermission: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowCameraPermission).toInt()
          _tmpAllowCameraPermission = _tmp_1 != 0
          val _tmpAllowNotificationPermission: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowNotificationPermission).toInt()
          _tmpAllowNotificationPermission = _tmp_2 != 0
          val _tmpAllowRideTelemetryTracking: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowRideTelemetryTracking).toInt()
          _tmpAllowRideTelemetryTracking = _tmp_3 != 0
          val _tmpShowPhoneNumberToCourier: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfShowPhoneNumberToCourier).toInt()
          _tmpShowPhoneNumberToCourier = _tmp_4 != 0
          val _tmpShowRealNameToCourier: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfShowRealNameToCourier).toInt()
          _tmpShowRealNameToCourier = _tmp_5 != 0
          val _tmpProfileVisibilityMode: String
          _tmpProfileVisibilityMode = _stmt.getText(_columnIndexOfProfileVisibilityMode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpRegisteredCourierId: Long?
          if (_stmt.isNull(_columnIndexOfRegisteredCourierId)) {
            _tmpRegisteredCourierId = null
          } else {
            _tmpRegisteredCourierId = _stmt.getLong(_columnIndexOfRegisteredCourierId)
          }
          _result =
              UserPrivacySettings(_tmpId,_tmpAllowLocationPermission,_tmpAllowCameraPermission,_tmpAllowNotificationPermission,_tmpAllowRideTelemetryTracking,_tmpShowPhoneNumberToCourier,_tmpShowRealNameToCourier,_tmpProfileVisibilityMode,_tmpLanguage,_tmpRegisteredCourierId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
