/*
 * Runs DeliveryViewModel's long-distance booking against a Backend started per test, with
 * ApiConfig.base pointed at it and freshInstall called before the view model is built. The
 * sender's terms reminder loads on the main looper, so awaitMain pumps that looper until it is
 * ready. The suspend booking call runs under runBlocking. With accepted terms, the returned codes
 * match the backend's delivery code and the LongDistanceStore copy, and a long-distance local row
 * is recorded as the last booking. Without an acknowledgement, the booking fails with
 * TERMS_REQUIRED, stores nothing, and the reminder loads again.
 */
package com.example.ui.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import com.example.api.ApiConfig
import com.example.api.LdBookingInput
import com.example.api.LdError
import com.example.data.model.isLongDistance
import com.example.data.repository.LongDistanceStore
import com.example.freshInstall
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Long distance against the backend stand-in: the sender's booking and a courier's announced trip. */
@RunWith(RobolectricTestRunner::class)
class LongDistanceTest {
    private lateinit var backend: Backend
    private lateinit var vm: DeliveryViewModel

    @Before fun start() {
        backend = Backend.start()
        // The base URL is set before the view model is built, so its calls go to this test's
        // backend.
        ApiConfig.base = backend.url()
        freshInstall()
        vm = DeliveryViewModel(ApplicationProvider.getApplicationContext<Application>())
    }

    @After fun stop() = backend.stop()

    /** Runs the main looper until [done] holds: the view model's coroutines run there. */
    private fun awaitMain(done: () -> Boolean) {
        // The deadline is ten seconds of wall-clock time; check throws "timed out" when it passes.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            ShadowLooper.idleMainLooper()
            // The short sleep gives background work time to post its results before the next idle
            // pass.
            Thread.sleep(10)
        }
    }

    /**
     * A null ack models a booking made without accepting the terms; wilayas 16 and 31 differ,
     * which makes the trip long-distance.
     */
    private fun input(ack: com.example.api.LdTermsAck?) = LdBookingInput(
        senderPhone = "+213661000001", senderName = "Amel", recipientName = "Yacine", recipientPhone = "0550123456",
        pickupAddress = "Hydra", dropoffAddress = "Oran centre", fromWilaya = 16, toWilaya = 31,
        parcelType = "ENVELOPE", price = 3000.0, ack = ack,
    )

    @Test
    fun aBookingWithAcceptedTermsGetsItsCodesAndALocalRow() {
        val rappel = vm.ldRappelSender
        // The reminder is loaded at the same price, 3000.0, that the booking passes.
        rappel.load(3000.0, "en")
        awaitMain { rappel.isReady }
        rappel.setAccepted(true)
        runBlocking { vm.bookLongDistance(input(rappel.ack()), rappel, 3000.0) }

        val booked = vm.ldJustBooked.value!!
        assertNull(vm.ldBookingError.value)
        assertNotNull(booked.codes.delivery)
        assertEquals(backend.state.deliveries[booked.backendId]!!.deliveryCode, booked.codes.delivery)
        assertEquals(booked.codes, LongDistanceStore(ApplicationProvider.getApplicationContext()).codes(booked.backendId))
        val row = runBlocking { vm.repository.getRequestById(booked.localId) }!!
        assertEquals(booked.backendId, row.backendId)
        assertTrue(row.isLongDistance())
        assertEquals(booked.localId, vm.lastBookedId.value)
    }

    @Test
    fun aBookingWithoutTermsIsRefusedAndReloadsTheReminder() {
        val rappel = vm.ldRappelSender
        runBlocking { vm.bookLongDistance(input(null), rappel, 3000.0) }

        // The refusal sets an error and leaves ldJustBooked empty.
        assertEquals(LdError.Kind.TERMS_REQUIRED, vm.ldBookingError.value?.kind)
        assertNull(vm.ldJustBooked.value)
        // Becoming ready again after the refusal shows that the reminder was reloaded.
        awaitMain { rappel.isReady }
        assertTrue(backend.state.deliveries.values.none { it.recipientName == "Yacine" })
    }
}
