/*
 * Declares the delivery request queries as an interface; Room supplies the implementation of each
 * call.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.DeliveryRequest

import kotlinx.coroutines.flow.Flow

@Dao
interface DeliveryDao {
    /**
     * Returns the row id: for a request with id 0 it is the generated one, and a request whose id
     * already exists replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: DeliveryRequest): Long

    /**
     * Both delete and update find the row by its primary key id; a request whose id has no row
     * changes nothing.
     */
    @Delete
    suspend fun deleteRequest(request: DeliveryRequest)

    @Update
    suspend fun updateRequest(request: DeliveryRequest)

    /**
     * Newest first by the local timestamp; the Flow emits the list again after each change to the
     * table.
     */
    @Query("SELECT * FROM delivery_requests ORDER BY timestamp DESC")
    fun getAllRequests(): Flow<List<DeliveryRequest>>

    @Query("SELECT * FROM delivery_requests WHERE status = :status ORDER BY timestamp DESC")
    fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>>

    @Query("SELECT * FROM delivery_requests WHERE driverId = :driverId ORDER BY timestamp DESC")
    fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM delivery_requests WHERE id = :id")
    suspend fun getRequestById(id: Long): DeliveryRequest?

    @Query("SELECT * FROM delivery_requests WHERE backendId = :backendId LIMIT 1")
    suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest?

    @Query("SELECT * FROM delivery_requests WHERE driverId = :driverId AND status = 'DELIVERED' AND rating > 0")
    suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest>

    /**
     * Emits null while no row has this id, including after that row is deleted, and a new value on
     * each change to the table.
     */
    @Query("SELECT * FROM delivery_requests WHERE id = :id")
    fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?>

    /**
     * Removes every local delivery at once, whatever its status.
     */
    @Query("DELETE FROM delivery_requests")
    suspend fun clearAllRequests()
}
