/*
 * Persists one row of admin settings (pricing, distance limits, weight multipliers, branding
 * colours and a PIN) and reads it back. Writes go through a single insert adapter that replaces
 * any row with the same id. Both reads select only the row whose id is 1: getSettingsFlow re-emits
 * whenever admin_settings changes, and getSettings answers once. The column-to-field mapping is
 * written out in the bind and again in both reads, so adding or renaming a column means changing
 * all three in the same order.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.AdminSettings

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:trailing-comma-on-call-site", "ktlint:standard:trailing-comma-on-declaration-site", "KotlinRedundantDiagnosticSuppress")
public class AdminSettingsDao_Impl(
  __db: RoomDatabase,
) : AdminSettingsDao {
  /**
   * Database handle used for every connection, transaction and change notification in this class;
   * set once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert, so the SQL text and bind order live in one
   * place.
   */
  private val __insertAdapterOfAdminSettings: EntityInsertAdapter<AdminSettings>
  init {
    this.__db = __db
    this.__insertAdapterOfAdminSettings = object : EntityInsertAdapter<AdminSettings>() {
      // OR REPLACE makes the insert act as an upsert: a row with the same id is deleted and
      // written anew, so saving settings with id 1 overwrites the row both reads look at.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `admin_settings` (`id`,`basePrice`,`pricePerKm`,`includedKm`,`areaRadiusKm`,`multiplierUnder1kg`,`multiplier1to5kg`,`multiplier5to10kg`,`multiplierOver10kg`,`brandName`,`primaryColorHex`,`secondaryColorHex`,`adminPin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes are 1-based and must follow the column list in createQuery exactly;
      // swapping two bind lines would silently store one price or colour in another column.
      protected override fun bind(statement: SQLiteStatement, entity: AdminSettings) {
        // SQLite integers are bound as Long, so the Int id is widened; the reads narrow it back
        // with toInt.
        statement.bindLong(1, entity.id.toLong())
        statement.bindDouble(2, entity.basePrice)
        statement.bindDouble(3, entity.pricePerKm)
        statement.bindDouble(4, entity.includedKm)
        statement.bindDouble(5, entity.areaRadiusKm)
        statement.bindDouble(6, entity.multiplierUnder1kg)
        statement.bindDouble(7, entity.multiplier1to5kg)
        statement.bindDouble(8, entity.multiplier5to10kg)
        statement.bindDouble(9, entity.multiplierOver10kg)
        statement.bindText(10, entity.brandName)
        statement.bindText(11, entity.primaryColorHex)
        statement.bindText(12, entity.secondaryColorHex)
        statement.bindText(13, entity.adminPin)
      }
    }
  }

  /**
   * Runs the insert as a writing call inside a transaction, so the row is written in full or not
   * at all.
   */
  public override suspend fun insertSettings(settings: AdminSettings): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfAdminSettings.insert(_connection, settings)
  }

  /**
   * Cold flow that runs the query on collection and again each time admin_settings is reported
   * changed, emitting null while no row with id 1 exists.
   */
  public override fun getSettingsFlow(): Flow<AdminSettings?> {
    // Only id 1 is ever read, so settings saved under any other id are stored but never returned
    // by this class.
    val _sql: String = "SELECT * FROM admin_settings WHERE id = 1"
    // The table list tells Room which table's changes should re-run the block; a query reading
    // another table would need that name here too.
    return createFlow(__db, false, arrayOf("admin_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when a column lookup or read throws, so each
      // emission leaves no open statement behind.
      try {
        // Indexes are looked up by name instead of assumed positions, and a missing column throws
        // here instead of producing a misread row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBasePrice: Int = getColumnIndexOrThrow(_stmt, "basePrice")
        val _columnIndexOfPricePerKm: Int = getColumnIndexOrThrow(_stmt, "pricePerKm")
        val _columnIndexOfIncludedKm: Int = getColumnIndexOrThrow(_stmt, "includedKm")
        val _columnIndexOfAreaRadiusKm: Int = getColumnIndexOrThrow(_stmt, "areaRadiusKm")
        val _columnIndexOfMultiplierUnder1kg: Int = getColumnIndexOrThrow(_stmt, "multiplierUnder1kg")
        val _columnIndexOfMultiplier1to5kg: Int = getColumnIndexOrThrow(_stmt, "multiplier1to5kg")
        val _columnIndexOfMultiplier5to10kg: Int = getColumnIndexOrThrow(_stmt, "multiplier5to10kg")
        val _columnIndexOfMultiplierOver10kg: Int = getColumnIndexOrThrow(_stmt, "multiplierOver10kg")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brandName")
        val _columnIndexOfPrimaryColorHex: Int = getColumnIndexOrThrow(_stmt, "primaryColorHex")
        val _columnIndexOfSecondaryColorHex: Int = getColumnIndexOrThrow(_stmt, "secondaryColorHex")
        val _columnIndexOfAdminPin: Int = getColumnIndexOrThrow(_stmt, "adminPin")
        val _result: AdminSettings?
        if (_stmt.step()) {
          // Only the first row is read; with the id filter there is at most one.
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBasePrice: Double
          _tmpBasePrice = _stmt.getDouble(_columnIndexOfBasePrice)
          val _tmpPricePerKm: Double
          _tmpPricePerKm = _stmt.getDouble(_columnIndexOfPricePerKm)
          val _tmpIncludedKm: Double
          _tmpIncludedKm = _stmt.getDouble(_columnIndexOfIncludedKm)
          val _tmpAreaRadiusKm: Double
          _tmpAreaRadiusKm = _stmt.getDouble(_columnIndexOfAreaRadiusKm)
          val _tmpMultiplierUnder1kg: Double
          _tmpMultiplierUnder1kg = _stmt.getDouble(_columnIndexOfMultiplierUnder1kg)
          val _tmpMultiplier1to5kg: Double
          _tmpMultiplier1to5kg = _stmt.getDouble(_columnIndexOfMultiplier1to5kg)
          val _tmpMultiplier5to10kg: Double
          _tmpMultiplier5to10kg = _stmt.getDouble(_columnIndexOfMultiplier5to10kg)
          val _tmpMultiplierOver10kg: Double
          _tmpMultiplierOver10kg = _stmt.getDouble(_columnIndexOfMultiplierOver10kg)
          val _tmpBrandName: String
          // Text columns are read as non-null Strings, matching the non-null constructor
          // parameters they are passed to.
          _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          val _tmpPrimaryColorHex: String
          _tmpPrimaryColorHex = _stmt.getText(_columnIndexOfPrimaryColorHex)
          val _tmpSecondaryColorHex: String
          _tmpSecondaryColorHex = _stmt.getText(_columnIndexOfSecondaryColorHex)
          val _tmpAdminPin: String
          _tmpAdminPin = _stmt.getText(_columnIndexOfAdminPin)
          // Arguments are positional, so their order must match the AdminSettings constructor; for
          // example, swapping the two colour arguments would swap the primary and secondary
          // colour.
          _result = AdminSettings(_tmpId,_tmpBasePrice,_tmpPricePerKm,_tmpIncludedKm,_tmpAreaRadiusKm,_tmpMultiplierUnder1kg,_tmpMultiplier1to5kg,_tmpMultiplier5to10kg,_tmpMultiplierOver10kg,_tmpBrandName,_tmpPrimaryColorHex,_tmpSecondaryColorHex,_tmpAdminPin)
        } else {
          // No row with id 1 yields null, which callers see as no settings saved yet.
          _result = null
        }
        _result
      } finally {
        // Runs after the result has been computed, so closing the statement cannot discard a row
        // that was already read.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of getSettingsFlow with the same query and mapping; it returns the state
   * at call time and does not follow later changes.
   */
  public override suspend fun getSettings(): AdminSettings? {
    val _sql: String = "SELECT * FROM admin_settings WHERE id = 1"
    // Marked read-only and outside a transaction, since a single SELECT needs neither a write lock
    // nor grouping.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBasePrice: Int = getColumnIndexOrThrow(_stmt, "basePrice")
        val _columnIndexOfPricePerKm: Int = getColumnIndexOrThrow(_stmt, "pricePerKm")
        val _columnIndexOfIncludedKm: Int = getColumnIndexOrThrow(_stmt, "includedKm")
        val _columnIndexOfAreaRadiusKm: Int = getColumnIndexOrThrow(_stmt, "areaRadiusKm")
        val _columnIndexOfMultiplierUnder1kg: Int = getColumnIndexOrThrow(_stmt, "multiplierUnder1kg")
        val _columnIndexOfMultiplier1to5kg: Int = getColumnIndexOrThrow(_stmt, "multiplier1to5kg")
        val _columnIndexOfMultiplier5to10kg: Int = getColumnIndexOrThrow(_stmt, "multiplier5to10kg")
        val _columnIndexOfMultiplierOver10kg: Int = getColumnIndexOrThrow(_stmt, "multiplierOver10kg")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brandName")
        val _columnIndexOfPrimaryColorHex: Int = getColumnIndexOrThrow(_stmt, "primaryColorHex")
        val _columnIndexOfSecondaryColorHex: Int = getColumnIndexOrThrow(_stmt, "secondaryColorHex")
        val _columnIndexOfAdminPin: Int = getColumnIndexOrThrow(_stmt, "adminPin")
        val _result: AdminSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBasePrice: Double
          _tmpBasePrice = _stmt.getDouble(_columnIndexOfBasePrice)
          val _tmpPricePerKm: Double
          _tmpPricePerKm = _stmt.getDouble(_columnIndexOfPricePerKm)
          val _tmpIncludedKm: Double
          _tmpIncludedKm = _stmt.getDouble(_columnIndexOfIncludedKm)
          val _tmpAreaRadiusKm: Double
          _tmpAreaRadiusKm = _stmt.getDouble(_columnIndexOfAreaRadiusKm)
          val _tmpMultiplierUnder1kg: Double
          _tmpMultiplierUnder1kg = _stmt.getDouble(_columnIndexOfMultiplierUnder1kg)
          val _tmpMultiplier1to5kg: Double
          _tmpMultiplier1to5kg = _stmt.getDouble(_columnIndexOfMultiplier1to5kg)
          val _tmpMultiplier5to10kg: Double
          _tmpMultiplier5to10kg = _stmt.getDouble(_columnIndexOfMultiplier5to10kg)
          val _tmpMultiplierOver10kg: Double
          _tmpMultiplierOver10kg = _stmt.getDouble(_columnIndexOfMultiplierOver10kg)
          val _tmpBrandName: String
          _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          val _tmpPrimaryColorHex: String
          _tmpPrimaryColorHex = _stmt.getText(_columnIndexOfPrimaryColorHex)
          val _tmpSecondaryColorHex: String
          _tmpSecondaryColorHex = _stmt.getText(_columnIndexOfSecondaryColorHex)
          val _tmpAdminPin: String
          _tmpAdminPin = _stmt.getText(_columnIndexOfAdminPin)
          _result = AdminSettings(_tmpId,_tmpBasePrice,_tmpPricePerKm,_tmpIncludedKm,_tmpAreaRadiusKm,_tmpMultiplierUnder1kg,_tmpMultiplier1to5kg,_tmpMultiplier5to10kg,_tmpMultiplierOver10kg,_tmpBrandName,_tmpPrimaryColorHex,_tmpSecondaryColorHex,_tmpAdminPin)
        } else {
          // Same empty case as the flow: null when no row has id 1.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports the type converters this class depends on; the list is empty because every column maps
   * to Int, Double or String.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
