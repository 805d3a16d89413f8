/*
 * Builds OkHttp clients that share timeouts and one gate interceptor, and holds the process-wide
 * decorator and observer registries that the gate reads. A request first passes RoleGuard, then
 * goes either to the test interceptor or through the decorators to the network, and observers see
 * each response the gate produces on those two paths. Registering after a client is built still
 * affects that client, since the gate reads the lists per request.
 */
package com.example.api

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Central HTTP client factory, so that clients built through [builder] share
 * one timeout policy and one interceptor.
 *
 * Every request from those clients goes through [gate], where [RoleGuard] can
 * answer a blocked request before any network I/O.
 */
object ApiHttp {

    /**
     * A concern attached to every outbound request made through [builder],
     * from a single registration point ([addDecorator]).
     */
    fun interface Decorator {
        /**
         * Returns the request to pass on; the output of one decorator becomes the input of the
         * next.
         */
        fun decorate(request: Request): Request
    }

    /**
     * Observes every request after it executed. Exceptions it throws are
     * swallowed.
     */
    fun interface Observer {
        fun observe(request: Request, response: Response)
    }

    /**
     * Copy-on-write lists let registration run while requests iterate; an in-flight request
     * iterates a snapshot, so a decorator added meanwhile applies from the next request.
     */
    private val decorators = CopyOnWriteArrayList<Decorator>()
    private val observers = CopyOnWriteArrayList<Observer>()

    /**
     * Test short-circuit. When non-null, [gate] answers every request with
     * this interceptor's response instead of proceeding to the network, and
     * decorators are not applied.
     */
    @Volatile
    internal var testInterceptor: Interceptor? = null

    /**
     * Duplicates are detected with equals, so registering the same instance twice leaves one entry
     * and it is applied once per request.
     */
    fun addDecorator(decorator: Decorator) {
        if (!decorators.contains(decorator)) decorators.add(decorator)
    }

    fun addObserver(observer: Observer) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    private val gate = Interceptor { chain ->
        // Role boundary runs first: a blocked request is answered here
        // before it can reach the network.
        RoleGuard.blockedResponse(chain.request())?.let { return@Interceptor it }
        // Tests substitute the transport entirely, so no request is decorated or sent.
        testInterceptor?.let { fake ->
            val response = fake.intercept(chain)
            // On this path observers receive the original, undecorated request.
            observe(chain.request(), response)
            return@Interceptor response
        }
        // Decorators apply in registration order: with A registered before B, the network receives
        // B.decorate(A.decorate(original)).
        val decorated = decorators.fold(chain.request()) { req, decorator -> decorator.decorate(req) }
        // Observers see the decorated request, which is what was sent, plus the same Response
        // object returned to the caller.
        chain.proceed(decorated).also { observe(decorated, it) }
    }

    /** Notify observers; observer faults are isolated - a request never fails because an observer did. */
    private fun observe(request: Request, response: Response) {
        // Each observer gets its own runCatching, so one that throws does not stop later observers
        // from being notified.
        observers.forEach { runCatching { it.observe(request, response) } }
    }

    /**
     * Baseline builder with the shared timeout policy and the [gate]
     * interceptor. The write timeout is only set when given.
     */
    fun builder(connectS: Long = 12, readS: Long = 20, writeS: Long? = null): OkHttpClient.Builder =
        OkHttpClient.Builder()
            .connectTimeout(connectS, TimeUnit.SECONDS)
            .readTimeout(readS, TimeUnit.SECONDS)
            .apply { if (writeS != null) writeTimeout(writeS, TimeUnit.SECONDS) }
            .addInterceptor(gate)

    /**
     * Builder for traffic to a non-API host. It does not install [gate], so
     * neither decorators nor observers apply.
     */
    fun external(connectS: Long = 10, readS: Long = 15, writeS: Long? = null): OkHttpClient.Builder =
        OkHttpClient.Builder()
            .connectTimeout(connectS, TimeUnit.SECONDS)
            .readTimeout(readS, TimeUnit.SECONDS)
            .apply { if (writeS != null) writeTimeout(writeS, TimeUnit.SECONDS) }
}
