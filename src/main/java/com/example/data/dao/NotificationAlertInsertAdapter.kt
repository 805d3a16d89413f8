/*
 * Turns a NotificationAlert into one row of notification_alerts, in the form of
 * DeliveryRequestInsertAdapter: createQuery gives the insert SQL and bind fills its placeholders
 * in the same column order.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.example.data.model.NotificationAlert

internal class NotificationAlertInsertAdapter : EntityInsertAdapter<NotificationAlert>() {
  /** An id of 0 goes through nullif, so SQLite picks the next free rowid. */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `notification_alerts` (`id`,`title`,`message`,`timestamp`,`isRead`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: NotificationAlert) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.title)
    statement.bindText(3, entity.message)
    statement.bindLong(4, entity.timestamp)
    statement.bindLong(5, if (entity.isRead) 1L else 0L)
    statement.bindText(6, entity.type)
  }
}
