package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DeliveryRequest

import javax.annotation.processing.Generated

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class DeliveryDao_Impl(
  __db: RoomDatabase,
) : DeliveryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfDeliveryRequest: EntityInsertAdapter<DeliveryRequest>

  private val __deleteAdapterOfDeliveryRequest: EntityDeleteOrUpdateAdapter<DeliveryRequest>

  private val __updateAdapterOfDeliveryRequest: EntityDeleteOrUpdateAdapter<DeliveryRequest>
  init {
    this.__db = __db
    this.__insertAdapterOfDeliveryRequest = object : EntityInsertAdapter<DeliveryRequest>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `delivery_requests` (`id`,`senderName`,`recipientName`,`recipientPhone`,`pickupAddress`,`dropoffAddress`,`packageWeightBracket`,`parcelType`,`deliveryOption`,`price`,`paymentMethod`,`status`,`driverId`,`driverName`,`driverPhone`,`backendId`,`driverLat`,`driverLng`,`pickupLat`,`pickupLng`,`dropoffLat`,`dropoffLng`,`courierLat`,`courierLng`,`signatureBase64`,`photoBase64`,`rating`,`review`,`scheduledPickupTime`,`timestamp`,`codAmount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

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
        if (entity.driverId == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.driverId)
        }
        if (entity.driverName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, entity.driverName)
        }
        if (entity.driverPhone == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, entity.driverPhone)
        }
        if (entity.backendId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, entity.backendId)
        }
        statement.bindDouble(17, entity.driverLat.toDouble())
        statement.bindDouble(18, entity.driverLng.toDouble())
        if (entity.pickupLat == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, entity.pickupLat)
        }
        if (entity.pickupLng == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, entity.pickupLng)
        }
        if (entity.dropoffLat == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, entity.dropoffLat)
        }
        if (entity.dropoffLng == null) {
          statement.bindNull(22)
        } else {
          statement.bindDouble(22, entity.dropoffLng)
        }
        if (entity.courierLat == null) {
          statement.bindNull(23)
        } else {
          statement.bindDouble(23, entity.courierLat)
        }
        if (entity.courierLng == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, entity.courierLng)
        }
        if (entity.signatureBase64 == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, entity.signatureBase64)
        }
        if (entity.photoBase64 == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, entity.photoBase64)
        }
        statement.bindLong(27, entity.rating.toLong())
        if (entity.review == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, entity.review)
        }
        if (entity.scheduledPickupTime == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, entity.scheduledPickupTime)
        }
        statement.bindLong(30, entity.timestamp)
        if (entity.codAmount == null) {
          statement.bindNull(31)
        } else {
          statement.bindDouble(31, entity.codAmount)
        }
      }
    }
    this.__deleteAdapterOfDeliveryRequest = object : EntityDeleteOrUpdateAdapter<DeliveryRequest>() {
      protected override fun createQuery(): String =
          "DELETE FROM `delivery_requests` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DeliveryRequest) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfDeliveryRequest = object : EntityDeleteOrUpdateAdapter<DeliveryRequest>()
        {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `delivery_requests` SET `id` = ?,`senderName` = ?,`recipientName` = ?,`recipientPhone` = ?,`pickupAddress` = ?,`dropoffAddress` = ?,`packageWeightBracket` = ?,`parcelType` = ?,`deliveryOption` = ?,`price` = ?,`paymentMethod` = ?,`status` = ?,`driverId` = ?,`driverName` = ?,`driverPhone` = ?,`backendId` = ?,`driverLat` = ?,`driverLng` = ?,`pickupLat` = ?,`pickupLng` = ?,`dropoffLat` = ?,`dropoffLng` = ?,`courierLat` = ?,`courierLng` = ?,`signatureBase64` = ?,`photoBase64` = ?,`rating` = ?,`review` = ?,`scheduledPickupTime` = ?,`timestamp` = ?,`codAmount` = ? WHERE `id` = ?"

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
        if (entity.driverId == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, entity.driverId)
        }
        if (entity.driverName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, entity.driverName)
        }
        if (entity.driverPhone == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, entity.driverPhone)
        }
        if (entity.backendId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, entity.backendId)
        }
        statement.bindDouble(17, entity.driverLat.toDouble())
        statement.bindDouble(18, entity.driverLng.toDouble())
        if (entity.pickupLat == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, entity.pickupLat)
        }
        if (entity.pickupLng == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, entity.pickupLng)
        }
        if (entity.dropoffLat == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, entity.dropoffLat)
        }
        if (entity.dropoffLng == null) {
          statement.bindNull(22)
        } else {
          statement.bindDouble(22, entity.dropoffLng)
        }
        if (entity.courierLat == null) {
          statement.bindNull(23)
        } else {
          statement.bindDouble(23, entity.courierLat)
        }
        if (entity.courierLng == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, entity.courierLng)
        }
        if (entity.signatureBase64 == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, entity.signatureBase64)
        }
        if (entity.photoBase64 == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, entity.photoBase64)
        }
        statement.bindLong(27, entity.rating.toLong())
        if (entity.review == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, entity.review)
        }
        if (entity.scheduledPickupTime == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, entity.scheduledPickupTime)
        }
        statement.bindLong(30, entity.timestamp)
        if (entity.codAmount == null) {
          statement.bindNull(31)
        } else {
          statement.bindDouble(31, entity.codAmount)
        }
        statement.bindLong(32, entity.id)
      }
    }
  }

  public override suspend fun insertRequest(request: DeliveryRequest): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDeliveryRequest.insertAndReturnId(_connection, request)
    _result
  }

  public override suspend fun deleteRequest(request: DeliveryRequest): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfDeliveryRequest.handle(_connection, request)
  }

  public override suspend fun updateRequest(request: DeliveryRequest): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDeliveryRequest.handle(_connection, request)
  }

  public override fun getAllRequests(): Flow<List<DeliveryRequest>> {
    val _sql: String = "SELECT * FROM delivery_requests ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>> {
    val _sql: String = "SELECT * FROM delivery_requests WHERE status = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindText(_argIndex, status)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>> {
    val _sql: String = "SELECT * FROM delivery_requests WHERE driverId = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, driverId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRequestById(id: Long): DeliveryRequest? {
    val _sql: String = "SELECT * FROM delivery_requests WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: DeliveryRequest?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _result = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest? {
    val _sql: String = "SELECT * FROM delivery_requests WHERE backendId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, backendId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: DeliveryRequest?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _result = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest> {
    val _sql: String = "SELECT * FROM delivery_requests WHERE driverId = ? AND status = 'DELIVERED' AND rating > 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, driverId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?> {
    val _sql: String = "SELECT * FROM delivery_requests WHERE id = ?"
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfCodAmount: Int = getColumnIndexOrThrow(_stmt, "codAmount")
        val _result: DeliveryRequest?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpCodAmount: Double?
          if (_stmt.isNull(_columnIndexOfCodAmount)) {
            _tmpCodAmount = null
          } else {
            _tmpCodAmount = _stmt.getDouble(_columnIndexOfCodAmount)
          }
          _result = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp,_tmpCodAmount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearAllRequests() {
    val _sql: String = "DELETE FROM delivery_requests"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
