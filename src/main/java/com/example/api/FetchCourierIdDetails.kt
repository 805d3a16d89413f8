/*
 * Fetches one courier's identity record from the admin API on the IO dispatcher and maps the JSON
 * reply into CourierIdDetails. Every outcome, including HTTP errors, network errors and malformed
 * JSON, comes back as a Result instead of a thrown exception.
 */
package com.example.api

import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

 suspend fun getCourierIdDetails(
    courierId: Long,
    token: String,
): Result<CourierIdDetails> = withContext(Dispatchers.IO) {
    try {
        val request = Request.Builder()
            .url("${AdminApi.base()}/api/admin/couriers/$courierId/id-details")
            .header("Authorization", "Bearer $token")
            .build()
        // use closes the response on every path, including the early return for a failed status.
        AdminApi.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("Failed (${response.code})"))
            }
            // An empty or missing body makes the JSONObject constructor throw, and the catch turns
            // that into the generic failure. getLong("id") throws the same way when id is absent,
            // while the optString fields fall back to empty text.
            val root = JSONObject(response.body?.string() ?: "")
            // The server may send a blank value or the literal text "null" when there is no photo.
            fun String.blankToNull(): String? =
                if (isBlank() || this == "null") null else this
            Result.success(
                CourierIdDetails(
                    id = root.getLong("id"),
                    fullName = root.optString("full_name"),
                    phone = root.optString("phone"),
                    role = root.optString("role", "COURIER"),
                    vehicleType = root.optString("vehicle_type"),
                    idNumber = root.optString("id_number"),
                    dateOfBirth = root.optString("date_of_birth"),
                    idPhotoBase64 = root.optString("id_photo_base64").blankToNull(),
                )
            )
        }
    } catch (e: Exception) {
        Result.failure(Exception("Cannot reach server"))
    }
}
