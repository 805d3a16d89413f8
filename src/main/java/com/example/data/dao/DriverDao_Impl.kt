/*
 * Stores and reads DriverProfile rows in the drivers table through Room's connection API. Two
 * adapter objects hold the write SQL and bind an entity's thirteen fields in one fixed column
 * order. insertDriver and updateDriver hand entities to those adapters inside a writable
 * transaction. The read methods prepare SELECT * statements, look up each column index by name and
 * rebuild DriverProfile objects, turning stored 0/1 integers back into booleans and SQL NULL into
 * null strings. getAllDrivers returns a Flow that runs again whenever the drivers table changes,
 * while getDriverById and deleteDriver run once per call.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DriverProfile

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
class DriverDao_Impl(
  private val __db: RoomDatabase,
) : DriverDao {
  /**
   * INSERT OR REPLACE means a row that conflicts with an existing one, such as one with the same
   * id, is removed and replaced instead of raising an error, so insertDriver also works as an
   * upsert. Placeholder positions 1 to 13 must match the column list order in the SQL and the bind
   * order below.
   */
  private val __insertAdapterOfDriverProfile: EntityInsertAdapter<DriverProfile> = object :
      EntityInsertAdapter<DriverProfile>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `drivers` (`id`,`name`,`phone`,`vehicleType`,`status`,`rating`,`earningsToday`,`walletBalance`,`onboarded`,`backgroundChecked`,`idPhotoBase64`,`idNumber`,`dateOfBirth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Booleans are bound as 1 or 0 because SQLite has no boolean type. Rating is widened from
    // Float to Double, so 4.5f binds as 4.5.
    protected override fun bind(statement: SQLiteStatement, entity: DriverProfile) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.phone)
      statement.bindText(4, entity.vehicleType)
      statement.bindText(5, entity.status)
      statement.bindDouble(6, entity.rating.toDouble())
      statement.bindDouble(7, entity.earningsToday)
      statement.bindDouble(8, entity.walletBalance)
      val _tmp: Int = if (entity.onboarded) 1 else 0
      statement.bindLong(9, _tmp.toLong())
      val _tmp_1: Int = if (entity.backgroundChecked) 1 else 0
      statement.bindLong(10, _tmp_1.toLong())
      // Each nullable text field binds SQL NULL when absent, so a null idPhotoBase64 is stored as
      // NULL, not as text.
      val _tmpIdPhotoBase64: String? = entity.idPhotoBase64
      if (_tmpIdPhotoBase64 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpIdPhotoBase64)
      }
      val _tmpIdNumber: String? = entity.idNumber
      if (_tmpIdNumber == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpIdNumber)
      }
      val _tmpDateOfBirth: String? = entity.dateOfBirth
      if (_tmpDateOfBirth == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpDateOfBirth)
      }
    }
  }

  /**
   * UPDATE OR ABORT stops the statement and undoes its changes on a constraint violation. A driver
   * whose id is not in the table matches no row, and nothing changes.
   */
  private val __updateAdapterOfDriverProfile: EntityDeleteOrUpdateAdapter<DriverProfile> = object
      : EntityDeleteOrUpdateAdapter<DriverProfile>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `drivers` SET `id` = ?,`name` = ?,`phone` = ?,`vehicleType` = ?,`status` = ?,`rating` = ?,`earningsToday` = ?,`walletBalance` = ?,`onboarded` = ?,`backgroundChecked` = ?,`idPhotoBase64` = ?,`idNumber` = ?,`dateOfBirth` = ? WHERE `id` = ?"

    // Binds the same thirteen values in the same order as the insert adapter, then binds the id
    // again at position 14 for the WHERE clause. Both values come from entity.id, so this update
    // cannot move a row to a different id.
    protected override fun bind(statement: SQLiteStatement, entity: DriverProfile) {
      statement.bindLong(1, entity.id)
      statement.bindText(2, entity.name)
      statement.bindText(3, entity.phone)
      statement.bindText(4, entity.vehicleType)
      statement.bindText(5, entity.status)
      statement.bindDouble(6, entity.rating.toDouble())
      statement.bindDouble(7, entity.earningsToday)
      statement.bindDouble(8, entity.walletBalance)
      val _tmp: Int = if (entity.onboarded) 1 else 0
      statement.bindLong(9, _tmp.toLong())
      val _tmp_1: Int = if (entity.backgroundChecked) 1 else 0
      statement.bindLong(10, _tmp_1.toLong())
      val _tmpIdPhotoBase64: String? = entity.idPhotoBase64
      if (_tmpIdPhotoBase64 == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpIdPhotoBase64)
      }
      val _tmpIdNumber: String? = entity.idNumber
      if (_tmpIdNumber == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpIdNumber)
      }
      val _tmpDateOfBirth: String? = entity.dateOfBirth
      if (_tmpDateOfBirth == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpDateOfBirth)
      }
      statement.bindLong(14, entity.id)
    }
  }

  /**
   * Runs on a writable connection inside a transaction (isReadOnly false, inTransaction true). A
   * driver with an existing id replaces that row.
   */
  public override suspend fun insertDriver(driver: DriverProfile): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDriverProfile.insert(_connection, driver)
  }

  /**
   * handle runs the UPDATE for this one entity. The write is transactional and touches the drivers
   * table, which is the table getAllDrivers' flow watches.
   */
  public override suspend fun updateDriver(driver: DriverProfile): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfDriverProfile.handle(_connection, driver)
  }

  /**
   * Returns a Flow that runs the query when collected and again after writes to the drivers table,
   * emitting a fresh full list each time. Each run is a plain read, not a transaction.
   */
  public override fun getAllDrivers(): Flow<List<DriverProfile>> {
    val _sql: String = "SELECT * FROM drivers"
    return createFlow(__db, false, arrayOf("drivers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name rather than assumed, because SELECT * returns
        // columns in schema order. A missing column throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfEarningsToday: Int = getColumnIndexOrThrow(_stmt, "earningsToday")
        val _columnIndexOfWalletBalance: Int = getColumnIndexOrThrow(_stmt, "walletBalance")
        val _columnIndexOfOnboarded: Int = getColumnIndexOrThrow(_stmt, "onboarded")
        val _columnIndexOfBackgroundChecked: Int = getColumnIndexOrThrow(_stmt,
            "backgroundChecked")
        val _columnIndexOfIdPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "idPhotoBase64")
        val _columnIndexOfIdNumber: Int = getColumnIndexOrThrow(_stmt, "idNumber")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "dateOfBirth")
        // An empty table gives an empty list, never null.
        val _result: MutableList<DriverProfile> = mutableListOf()
        // step moves forward one row per call and returns false after the last row, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: DriverProfile
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRating: Float
          // Reads rating as a Double and narrows it to Float, reversing the widening done at bind
          // time. For example, 4.7f is stored as about 4.6999998 and reads back as 4.7f.
          _tmpRating = _stmt.getDouble(_columnIndexOfRating).toFloat()
          val _tmpEarningsToday: Double
          _tmpEarningsToday = _stmt.getDouble(_columnIndexOfEarningsToday)
          val _tmpWalletBalance: Double
          _tmpWalletBalance = _stmt.getDouble(_columnIndexOfWalletBalance)
          val _tmpOnboarded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnboarded).toInt()
          // Any nonzero value reads as true. The adapters write 1, but any other nonzero integer
          // in the column also gives true.
          _tmpOnboarded = _tmp != 0
          val _tmpBackgroundChecked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfBackgroundChecked).toInt()
          _tmpBackgroundChecked = _tmp_1 != 0
          // isNull is checked first so that a NULL column becomes null instead of being read as
          // text.
          val _tmpIdPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfIdPhotoBase64)) {
            _tmpIdPhotoBase64 = null
          } else {
            _tmpIdPhotoBase64 = _stmt.getText(_columnIndexOfIdPhotoBase64)
          }
          val _tmpIdNumber: String?
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber)
          }
          val _tmpDateOfBirth: String?
          if (_stmt.isNull(_columnIndexOfDateOfBirth)) {
            _tmpDateOfBirth = null
          } else {
            _tmpDateOfBirth = _stmt.getText(_columnIndexOfDateOfBirth)
          }
          _item =
              DriverProfile(_tmpId,_tmpName,_tmpPhone,_tmpVehicleType,_tmpStatus,_tmpRating,_tmpEarningsToday,_tmpWalletBalance,_tmpOnboarded,_tmpBackgroundChecked,_tmpIdPhotoBase64,_tmpIdNumber,_tmpDateOfBirth)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * Runs once on a read-only connection without a transaction. Only the first matching row is
   * read, and null is returned when none matches.
   */
  public override suspend fun getDriverById(id: Long): DriverProfile? {
    val _sql: String = "SELECT * FROM drivers WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are numbered from 1, so the single ? takes index 1.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfEarningsToday: Int = getColumnIndexOrThrow(_stmt, "earningsToday")
        val _columnIndexOfWalletBalance: Int = getColumnIndexOrThrow(_stmt, "walletBalance")
        val _columnIndexOfOnboarded: Int = getColumnIndexOrThrow(_stmt, "onboarded")
        val _columnIndexOfBackgroundChecked: Int = getColumnIndexOrThrow(_stmt,
            "backgroundChecked")
        val _columnIndexOfIdPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "idPhotoBase64")
        val _columnIndexOfIdNumber: Int = getColumnIndexOrThrow(_stmt, "idNumber")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "dateOfBirth")
        val _result: DriverProfile?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRating: Float
          _tmpRating = _stmt.getDouble(_columnIndexOfRating).toFloat()
          val _tmpEarningsToday: Double
          _tmpEarningsToday = _stmt.getDouble(_columnIndexOfEarningsToday)
          val _tmpWalletBalance: Double
          _tmpWalletBalance = _stmt.getDouble(_columnIndexOfWalletBalance)
          val _tmpOnboarded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnboarded).toInt()
          _tmpOnboarded = _tmp != 0
          val _tmpBackgroundChecked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfBackgroundChecked).toInt()
          _tmpBackgroundChecked = _tmp_1 != 0
          val _tmpIdPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfIdPhotoBase64)) {
            _tmpIdPhotoBase64 = null
          } else {
            _tmpIdPhotoBase64 = _stmt.getText(_columnIndexOfIdPhotoBase64)
          }
          val _tmpIdNumber: String?
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber)
          }
          val _tmpDateOfBirth: String?
          if (_stmt.isNull(_columnIndexOfDateOfBirth)) {
            _tmpDateOfBirth = null
          } else {
            _tmpDateOfBirth = _stmt.getText(_columnIndexOfDateOfBirth)
          }
          _result =
              DriverProfile(_tmpId,_tmpName,_tmpPhone,_tmpVehicleType,_tmpStatus,_tmpRating,_tmpEarningsToday,_tmpWalletBalance,_tmpOnboarded,_tmpBackgroundChecked,_tmpIdPhotoBase64,_tmpIdNumber,_tmpDateOfBirth)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes inside a writable transaction. An id with no row deletes nothing and raises no error.
   */
  public override suspend fun deleteDriver(id: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM drivers WHERE id = ?"
    // use closes the statement even if binding or step throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    }
  }

  /**
   * getRequiredConverters returns an empty list because every field is bound and read directly as
   * a Long, Double or text value, with booleans and the Float converted inline. No type converter
   * is needed.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
