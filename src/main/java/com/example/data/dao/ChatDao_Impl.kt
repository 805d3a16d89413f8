/*
 * Stores chat messages per delivery and reads them back either as a live list or as one-shot
 * answers about remote ids. Inserts go through one adapter that turns id 0 into NULL and returns
 * the row id it wrote. Every read prepares a statement, binds the delivery or remote id to its
 * single placeholder, steps through the rows and closes the statement in finally. The list flow
 * re-runs whenever chat_messages changes, while maxRemoteId and hasRemoteMessage read once at call
 * time.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.ChatMessage

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:trailing-comma-on-declaration-site", "KotlinRedundantDiagnosticSuppress")
public class ChatDao_Impl(
  __db: RoomDatabase,
) : ChatDao {
  private val __db: RoomDatabase

  /**
   * Created once in init and shared by every insert.
   */
  private val __insertAdapterOfChatMessage: EntityInsertAdapter<ChatMessage>
  init {
    this.__db = __db
    this.__insertAdapterOfChatMessage = object : EntityInsertAdapter<ChatMessage>() {
      // nullif(?, 0) stores a message whose id is 0 with a NULL key instead of under key 0,
      // letting SQLite choose its row id, while a nonzero id replaces the row with that id.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `chat_messages` (`id`,`deliveryId`,`senderType`,`senderName`,`text`,`timestamp`,`remoteId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
        // Placeholder order follows the column list in createQuery; changing one without the other
        // misplaces values.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.deliveryId)
        statement.bindText(3, entity.senderType)
        statement.bindText(4, entity.senderName)
        statement.bindText(5, entity.text)
        statement.bindLong(6, entity.timestamp)
        // remoteId may be null, and a null must be bound explicitly as NULL, not skipped, for
        // placeholder 7.
        val _tmpRemoteId: Long? = entity.remoteId
        if (_tmpRemoteId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpRemoteId)
        }
      }
    }
  }

  /**
   * Runs the insert as a writing call inside a transaction and returns the row id SQLite reports
   * for the written row.
   */
  public override suspend fun insertChatMessage(message: ChatMessage): Long = performSuspending(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfChatMessage.insertAndReturnId(_connection, message)
    _result
  }

  /**
   * Emits the full message list for one delivery on collection and again each time chat_messages
   * changes; an unknown delivery id gives an empty list, not null.
   */
  public override fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>> {
    // Ascending timestamp puts the oldest message first; messages sharing a timestamp have no
    // guaranteed order among themselves.
    val _sql: String = "SELECT * FROM chat_messages WHERE deliveryId = ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("chat_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The query has exactly one placeholder, so the delivery id is always bound at index 1.
      val _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, deliveryId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeliveryId: Int = getColumnIndexOrThrow(_stmt, "deliveryId")
        val _columnIndexOfSenderType: Int = getColumnIndexOrThrow(_stmt, "senderType")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<ChatMessage> = mutableListOf()
        // step returns false once rows run out, so this loop reads every matching row and ends
        // cleanly on none.
        while (_stmt.step()) {
          val _item: ChatMessage
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpDeliveryId: Long
          _tmpDeliveryId = _stmt.getLong(_columnIndexOfDeliveryId)
          val _tmpSenderType: String
          _tmpSenderType = _stmt.getText(_columnIndexOfSenderType)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpText: String
          _tmpText = _stmt.getText(_columnIndexOfText)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          _item = ChatMessage(_tmpId,_tmpDeliveryId,_tmpSenderType,_tmpSenderName,_tmpText,_tmpTimestamp,_tmpRemoteId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun maxRemoteId(deliveryId: Long): Long? {
    // MAX skips NULL remoteIds, so locally written messages without one do not count toward the
    // result.
    val _sql: String = "SELECT MAX(remoteId) FROM chat_messages WHERE deliveryId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      val _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, deliveryId)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          // Fallback for a statement that returns no row; here it gives the same null as an empty
          // delivery.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hasRemoteMessage(remoteId: Long): Boolean {
    // Checks all deliveries, since the query does not filter by delivery id; the comparison yields
    // 1 when some row matches and 0 otherwise.
    val _sql: String = "SELECT COUNT(*) > 0 FROM chat_messages WHERE remoteId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      val _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, remoteId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          // The comparison arrives as an integer, so it is narrowed and any nonzero value is read
          // as true.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * No type converters are needed, as every column maps to Long, String or nullable Long.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
