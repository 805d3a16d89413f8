/*
 * Supplies the SQL and parameter binding that rewrite an existing delivery_requests row from a
 * DeliveryRequest, matched by its id. The Room delete-or-update adapter base class prepares
 * createQuery and calls bind for each entity, then steps the statement. Its column order mirrors
 * the insert adapter, with one extra trailing parameter for the key. Nullable fields become SQL
 * NULL, so saving an entity with a cleared field erases that column.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DeliveryRequest

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "DEPRECATION")
internal class DeliveryRequestUpdateAdapter : EntityDeleteOrUpdateAdapter<DeliveryRequest>() {
  /**
   * OR ABORT makes a constraint violation stop this statement and undo its own changes, while
   * earlier statements of the transaction stay in place. Only the row whose id equals the last
   * parameter is touched, and with no match nothing changes. Unlike the insert adapter there is no
   * nullif, so an id of 0 is compared literally.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `delivery_requests` SET `id` = ?,`senderName` = ?,`recipientName` = ?,`recipientPhone` = ?,`pickupAddress` = ?,`dropoffAddress` = ?,`packageWeightBracket` = ?,`parcelType` = ?,`deliveryOption` = ?,`price` = ?,`paymentMethod` = ?,`status` = ?,`driverId` = ?,`driverName` = ?,`driverPhone` = ?,`backendId` = ?,`driverLat` = ?,`driverLng` = ?,`pickupLat` = ?,`pickupLng` = ?,`dropoffLat` = ?,`dropoffLng` = ?,`courierLat` = ?,`courierLng` = ?,`signatureBase64` = ?,`photoBase64` = ?,`rating` = ?,`review` = ?,`scheduledPickupTime` = ?,`timestamp` = ?,`codAmount` = ? WHERE `id` = ?"

  /**
   * Indexes 1 to 31 fill the SET list in the same order as the insert adapter's columns, and index
   * 32 fills the WHERE clause; both must stay in step with createQuery.
   */
  protected override fun bind(statement: SQLiteStatement, entity: DeliveryRequest) {
    // The id is written back into itself: for an entity with id 7 the statement sets id = 7 where
    // id = 7, so the key never moves.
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
    // Driver coordinates are non-null and always overwrite the stored values.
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
    // Binds the WHERE key, which is the thirty-second placeholder; it must be the same id as index
    // 1 for the row to keep its key.
    statement.bindLong(32, entity.id)
  }
}
