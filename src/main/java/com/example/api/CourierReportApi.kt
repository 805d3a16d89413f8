/*
 * Registers a phone with the backend as a courier or a sender account. A refusal keeps the
 * server's reasons, so a number already held by another role can be recognised.
 */
package com.example.api

import org.json.JSONObject

/** Outcome of a registration. */
sealed class RegisterResult {
    object Registered : RegisterResult()
    data class Refused(val refusal: ServerRefusal) : RegisterResult()
    /** The server could not be reached. */
    object NoAnswer : RegisterResult()
}

object CourierReportApi {
    /** [clientType] is "COURIER" or "SENDER"; null values are left out of the request. */
    suspend fun register(
        phone: String,
        name: String,
        vehicleModel: String,
        isAdmin: Boolean?,
        senderCompliance: Boolean?,
        senderCode: String?,
        clientType: String,
        termsVersion: Int? = null,
        language: String? = null,
    ): RegisterResult {
        val body = JSONObject()
            .put("phone", phone).put("name", name).put("vehicle_model", vehicleModel)
            .put("is_admin", isAdmin).put("sender_compliance", senderCompliance).put("sender_code", senderCode)
            .put("client_type", clientType).put("terms_version", termsVersion).put("language", language)
        return ApiCalls.result("POST", "/api/couriers/register", body) {}.fold(
            onSuccess = { RegisterResult.Registered },
            onFailure = { e -> e.serverRefusal?.let { RegisterResult.Refused(it) } ?: RegisterResult.NoAnswer },
        )
    }
}
