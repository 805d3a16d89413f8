/*
 * Adds the device header to outgoing requests through ApiHttp.Decorator, but only for the
 * configured API origin and its non-admin /api/ paths; each check returns the request untouched on
 * the first mismatch.
 */
package com.example.api

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Attaches the device header to `/api/` calls (except `/api/admin`) on the
 * configured API host and port, over `https://`, or over plain http when the
 * configured base is http too. A request that already carries the header, or
 * when no header value is available, is left unchanged.
 */
internal class DeviceAuthInterceptor(
    private val apiBase: String,
    private val header: () -> String?,
) : ApiHttp.Decorator {
    /**
     * Parsed once; an unparseable apiBase makes decorate leave every request unchanged.
     */
    private val base: HttpUrl? = apiBase.toHttpUrlOrNull()

    override fun decorate(request: Request): Request {
        if (request.header(HEADER) != null) return request
        val b = base ?: return request
        val u = request.url
        if (!u.host.equals(b.host, ignoreCase = true) || u.port != b.port) return request
        // Plain http only pairs with an http base.
        if (u.scheme != "https" && (b.scheme != "http" || u.scheme != "http")) return request
        // A path such as /api/administrator is excluded too, since this is a plain prefix match.
        if (!u.encodedPath.startsWith("/api/") || u.encodedPath.startsWith("/api/admin")) {
            return request
        }
        val device = header() ?: return request
        return request.newBuilder().header(HEADER, device).build()
    }

    companion object {
        const val HEADER = "X-Delivro-Device"
    }
}
