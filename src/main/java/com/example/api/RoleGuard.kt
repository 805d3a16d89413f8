/*
 * The role boundary that ApiHttp's gate consults first: admin paths are answered locally with a
 * 403 unless the workspace on screen is the admin one, so no other role can reach them.
 */
package com.example.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

object RoleGuard {
    /** Role of the workspace on screen ("SENDER", "COURIER" or "ADMIN"); null before one is shown. */
    @Volatile
    var role: String? = null

    /**
     * A synthetic 403 for a request the current role may not make, or null to let it through.
     * Like DeviceAuthInterceptor, `/api/admin` is a plain prefix.
     */
    fun blockedResponse(request: Request): Response? {
        if (!request.url.encodedPath.startsWith("/api/admin") || role == "ADMIN") return null
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(403)
            .message("Forbidden")
            .body("{\"detail\":\"Admin role required\"}".toResponseBody("application/json".toMediaType()))
            .build()
    }
}
