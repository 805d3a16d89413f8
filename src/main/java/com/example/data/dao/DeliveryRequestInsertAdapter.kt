/*
 * Turns a DeliveryRequest into one row of delivery_requests by supplying the insert SQL and then
 * filling its 31 placeholders from the entity's fields. The Room insert adapter base class
 * prepares the text returned by createQuery on a connection and calls bind for each entity before
 * stepping the statement, so the two methods must agree on column order. Nullable fields are
 * written as SQL NULL, and non-null ones go through the typed bind call that matches their Kotlin
 * type.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DeliveryRequest

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
internal class DeliveryRequestInsertAdapter : EntityInsertAdapter<DeliveryRequest>() {
  /**
   * OR REPLACE means a row that collides on a unique key, such as an existing id, is deleted and
   * the new one is written in its place. The first value goes through nullif, so an id of 0 is
   * stored as NULL. For an integer primary key SQLite then picks the next free rowid: for example,
   * id 0 inserted into an empty table yields row 1.
   */
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `delivery_requests` (`id`,`senderName`,`recipientName`,`recipientPhone`,`pickupAddress`,`dropoffAddress`,`packageWeightBracket`,`parcelType`,`deliveryOption`,`price`,`paymentMethod`,`status`,`driverId`,`driverName`,`driverPhone`,`backendId`,`driverLat`,`driverLng`,`pickupLat`,`pickupLng`,`dropoffLat`,`dropoffLng`,`courierLat`,`courierLng`,`signatureBase64`,`photoBase64`,`rating`,`review`,`scheduledPickupTime`,`timestamp`,`codAmount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Placeholder indexes are 1-based and follow the column list of createQuery exactly, so adding
   * or reordering a column means shifting every later index here.
   */
  protected override fun bind(statement: SQLiteStatement, entity: DeliveryRequest) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.senderName)
    statement.bindText(3, entity.recipientName)
    statement.bindText(4, entity.recipientPhone)
    statement.bindText(5, entity.pickupAddress)
    statement.bindText(6, entity.dropoffAddress)
    statement.bindText(7, entity.packageWeightBracket)
    statement.bindText(8, entity.parcelType)
    statement.bindText(9, entity.deliveryOption)
    statement.bindDouble(10, entity.price)
    statement.bindText(11, entity.paymentMethod)
    statement.bindText(12, entity.status)
    // Each nullable field is read once into a local so the null check and the bind see the same
    // value, and a null value becomes SQL NULL in its column.
    val _tmpDriverId: Long? = entity.driverId
    if (_tmpDriverId == null) {
      statement.bindNull(13)
    } else {
      statement.bindLong(13, _tmpDriverId)
    }
    val _tmpDriverName: String? = entity.driverName
    if (_tmpDriverName == null) {
      statement.bindNull(14)
    } else {
      statement.bindText(14, _tmpDriverName)
    }
    val _tmpDriverPhone: String? = entity.driverPhone
    if (_tmpDriverPhone == null) {
      statement.bindNull(15)
    } else {
      statement.bindText(15, _tmpDriverPhone)
    }
    val _tmpBackendId: Long? = entity.backendId
    if (_tmpBackendId == null) {
      statement.bindNull(16)
    } else {
      statement.bindLong(16, _tmpBackendId)
    }
    // Driver coordinates are bound directly with no null branch, unlike the pickup, dropoff and
    // courier coordinates below.
    statement.bindDouble(17, entity.driverLat.toDouble())
    statement.bindDouble(18, entity.driverLng.toDouble())
    val _tmpPickupLat: Double? = entity.pickupLat
    if (_tmpPickupLat == null) {
      statement.bindNull(19)
    } else {
      statement.bindDouble(19, _tmpPickupLat)
    }
    val _tmpPickupLng: Double? = entity.pickupLng
    if (_tmpPickupLng == null) {
      statement.bindNull(20)
    } else {
      statement.bindDouble(20, _tmpPickupLng)
    }
    val _tmpDropoffLat: Double? = entity.dropoffLat
    if (_tmpDropoffLat == null) {
      statement.bindNull(21)
    } else {
      statement.bindDouble(21, _tmpDropoffLat)
    }
    val _tmpDropoffLng: Double? = entity.dropoffLng
    if (_tmpDropoffLng == null) {
      statement.bindNull(22)
    } else {
      statement.bindDouble(22, _tmpDropoffLng)
    }
    val _tmpCourierLat: Double? = entity.courierLat
    if (_tmpCourierLat == null) {
      statement.bindNull(23)
    } else {
      statement.bindDouble(23, _tmpCourierLat)
    }
    val _tmpCourierLng: Double? = entity.courierLng
    if (_tmpCourierLng == null) {
      statement.bindNull(24)
    } else {
      statement.bindDouble(24, _tmpCourierLng)
    }
    val _tmpSignatureBase64: String? = entity.signatureBase64
    if (_tmpSignatureBase64 == null) {
      statement.bindNull(25)
    } else {
      statement.bindText(25, _tmpSignatureBase64)
    }
    val _tmpPhotoBase64: String? = entity.photoBase64
    if (_tmpPhotoBase64 == null) {
      statement.bindNull(26)
    } else {
      statement.bindText(26, _tmpPhotoBase64)
    }
    // rating is converted with toLong so that it is stored through the integer bind.
    statement.bindLong(27, entity.rating.toLong())
    val _tmpReview: String? = entity.review
    if (_tmpReview == null) {
      statement.bindNull(28)
    } else {
      statement.bindText(28, _tmpReview)
    }
    val _tmpScheduledPickupTime: String? = entity.scheduledPickupTime
    if (_tmpScheduledPickupTime == null) {
      statement.bindNull(29)
    } else {
      statement.bindText(29, _tmpScheduledPickupTime)
    }
    statement.bindLong(30, entity.timestamp)
    val _tmpCodAmount: Double? = entity.codAmount
    if (_tmpCodAmount == null) {
      statement.bindNull(31)
    } else {
      statement.bindDouble(31, _tmpCodAmount)
    }
  }
}
