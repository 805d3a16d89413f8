/*
 * Sends requests through the app's API functions to a loopback HttpServer. The server records each
 * request's path and device header and answers with the current status and reply. Tests set status
 * and reply before calling, then compare what reached the server and how a failed result is read.
 */
package com.example.api

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Requests through ApiHttp against a loopback server that records what reaches it. */
@RunWith(RobolectricTestRunner::class)
class ApiTransportTest {
    private lateinit var server: HttpServer
    private val seen = CopyOnWriteArrayList<Pair<String, String?>>()
    private var status = 200
    private var reply = "{}"

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which is then read back into ApiConfig.base.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            seen += ex.requestURI.path to ex.requestHeaders.getFirst(DeviceAuthInterceptor.HEADER)
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        ApiConfig.base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stop() {
        server.stop(0)
        // RoleGuard.role is shared state, so it is cleared for the next test.
        RoleGuard.role = null
    }

    private fun placeOrder() = runBlocking {
        FoodOrdersApi.placeOrder("r1", "Amina", "0550", "Rue A", 36.7, 3.0, ClientRef.create(), null, 0.0, emptyList())
    }

    @Test
    fun requestCarriesDeviceHeaderAndAdminPathsStopAtTheRoleGate() {
        ApiHttp.addDecorator(DeviceAuthInterceptor(ApiConfig.base) { "device-7" })
        RoleGuard.role = "SENDER"
        reply = """{"banners":[]}"""

        assertTrue(runBlocking { promoBanners() }.isSuccess)
        val admin = runBlocking { listCouriers("token") }

        // Only the banners call reached the server, carrying the device id from the decorator. The
        // admin call was refused before any request left, giving a 403 failure.
        assertEquals(listOf("/api/promos/banners" to "device-7"), seen.toList())
        assertEquals("Failed (403)", admin.exceptionOrNull()?.message)
    }

    @Test
    fun refusalBodyBecomesServerRefusal() {
        status = 422
        reply = """{"detail":"Ce restaurant ne livre pas aussi loin","code":"TOO_FAR","distance_km":12.5}"""

        val refusal = placeOrder().exceptionOrNull()?.serverRefusal

        assertEquals(ServerRefusal(422, "Ce restaurant ne livre pas aussi loin", "TOO_FAR", distanceKm = 12.5), refusal)
    }

    @Test
    fun unreachableServerIsOffline() {
        server.stop(0)

        // With the server stopped the connection fails, and that failure is classed as offline
        // rather than as a refusal.
        assertTrue(placeOrder().exceptionOrNull()!!.isOffline())
    }
}
