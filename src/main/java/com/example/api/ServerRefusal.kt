/*
 * A refusal the server sent with its reason: the HTTP code, FastAPI's `detail`, and the optional
 * structured fields (`code`, the two wilayas and the distances) that RefusalTexts words in the
 * user's language.
 */
package com.example.api

import org.json.JSONObject

data class ServerRefusal(
    val httpCode: Int,
    val detail: String?,
    val code: String? = null,
    val fromWilaya: Wilaya? = null,
    val toWilaya: Wilaya? = null,
    val distanceKm: Double? = null,
    val cityMaxKm: Double? = null,
) {
    /** The courier's account is paused by the admin. */
    val isCourierPaused: Boolean get() = code == "COURIER_PAUSED"

    /** The number is already registered under the courier role. */
    val isRoleLivreur: Boolean get() = code == "ROLE_LIVREUR"

    /** The number is registered under another role (courier or sender). */
    val isRoleConflict: Boolean get() = isRoleLivreur || code == "ROLE_EXPEDITEUR"

    companion object {
        /** Reads an error body; a body that is not JSON keeps only the code. */
        fun of(httpCode: Int, body: String?): ServerRefusal {
            val o = runCatching { JSONObject(body ?: "") }.getOrNull() ?: return ServerRefusal(httpCode, null)
            fun text(k: String) = o.optString(k).takeIf { it.isNotBlank() && it != "null" }
            fun num(k: String) = if (o.isNull(k)) null else o.optDouble(k).takeIf { !it.isNaN() }
            return ServerRefusal(
                httpCode = httpCode,
                detail = text("detail"),
                code = text("code"),
                fromWilaya = parseWilaya(o.optJSONObject("from_wilaya")),
                toWilaya = parseWilaya(o.optJSONObject("to_wilaya")),
                distanceKm = num("distance_km"),
                cityMaxKm = num("city_max_km"),
            )
        }
    }
}

/** True when the request never got a usable answer ([ApiOffline]). */
fun Throwable.isOffline(): Boolean = this is ApiOffline

/** The server's refusal when this failure is an [ApiRefusal] or wraps one (an [LdException]), else null. */
val Throwable.serverRefusal: ServerRefusal?
    get() = (this as? ApiRefusal)?.refusal ?: (cause as? ApiRefusal)?.refusal
