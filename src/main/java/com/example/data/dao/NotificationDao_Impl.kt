/*
 * Reads and changes rows of notification_alerts for the NotificationDao interface through a shared
 * RoomDatabase. Writes run as suspending calls that take a writable connection inside a
 * transaction, prepare one statement, bind any id, step it and close it in a finally block. The
 * list query is instead exposed as a Flow that reruns the select whenever the notification_alerts
 * table is reported changed. Each run maps every row into a NotificationAlert, newest first.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.NotificationAlert

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
class NotificationDao_Impl(
  private val __db: RoomDatabase,
) : NotificationDao {
  /**
   * One insert adapter is reused for every insert and supplies the SQL and column binding for
   * NotificationAlert.
   */
  private val __insertAdapterOfNotificationAlert: EntityInsertAdapter<NotificationAlert> =
      NotificationAlertInsertAdapter()

  public override suspend fun insertNotification(notification: NotificationAlert): Long {
    // The arguments false and true ask for a writable connection and a transaction, and the result
    // is the new row's id as reported by the adapter.
    return performSuspending(__db, false, true) { _connection ->
      val _result: Long = __insertAdapterOfNotificationAlert.insertAndReturnId(_connection,
          notification)
      _result
    }
  }

  public override fun getAllNotifications(): Flow<List<NotificationAlert>> {
    val _sql: String = "SELECT * FROM notification_alerts ORDER BY timestamp DESC"
    // Passing the table name lets Room rerun this block when a write to notification_alerts
    // invalidates it, so collectors get a fresh list after each insert, update or delete.
    return createFlow(__db, false, arrayOf("notification_alerts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name once per run, so the SELECT * column order does not
        // matter, and a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _result: MutableList<NotificationAlert> = mutableListOf()
        while (_stmt.step()) {
          val _item: NotificationAlert
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpMessage: String
          _tmpMessage = _stmt.getText(_columnIndexOfMessage)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsRead: Boolean
          val _tmp: Int
          // isRead is held as an integer: 0 maps to false, and any other value, such as the 1
          // written by markAsRead, maps to true.
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          _item = NotificationAlert(_tmpId, _tmpTitle, _tmpMessage, _tmpTimestamp, _tmpIsRead,
              _tmpType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markAsRead(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "UPDATE notification_alerts SET isRead = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun markAllAsRead(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "UPDATE notification_alerts SET isRead = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteNotification(id: Long): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM notification_alerts WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun clearAllNotifications(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM notification_alerts"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters are needed, since every NotificationAlert field maps to a plain SQLite
     * type.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
