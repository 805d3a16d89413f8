/*
 * Tests the courier cash register helpers directly, with no UI, against a Backend with one courier
 * seeded. The helpers write their outcome into Compose states held as fields: cr for the register,
 * plus loading, err and busy, and a message state in the close test. Each call runs inside
 * runBlocking and coroutineScope, so any coroutine a helper launches in the passed scope finishes
 * before the assertions.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.mutableStateOf
import backend.Backend
import com.example.api.ApiConfig
import com.example.api.CourierCashRegisterState
import com.example.api.GrowthApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The courier's register of the day through the cash register page's pieces, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CashRegisterTest {
    private lateinit var backend: Backend
    private val phone = "+213555998877"
    private val cr = mutableStateOf<CourierCashRegisterState?>(null)
    private val loading = mutableStateOf(false)
    private val err = mutableStateOf<String?>(null)
    /**
     * Starts true, so the test can see the add helper set it back to false.
     */
    private val busy = mutableStateOf(true)

    @Before fun start() {
        backend = Backend.start()
        ApiConfig.base = backend.url()
        backend.state.seedCourier(phone, "Karim", "SCOOTER", true)
    }

    @After fun stop() = backend.stop()

    @Test
    fun anExpenseAddedThenDeletedChangesTheTotals() {
        val amount = mutableStateOf("350")
        runBlocking {
            coroutineScope {
                // Adds a 350 expense; with no income, the totals become 350 spent and a net of
                // -350, and the amount field is cleared.
                addCourierExpense(phone, 350.0, mutableStateOf("CARBURANT"), amount, mutableStateOf("plein"), busy, this, cr, loading, err)
            }
        }
        val added = cr.value!!
        assertEquals(350.0, added.expensesTotalDa, 0.0)
        assertEquals(-350.0, added.netProfitDa, 0.0)
        assertEquals("", amount.value)
        assertEquals(false, busy.value)
        // Deleting the only expense brings both totals back to zero.
        runBlocking { coroutineScope { deleteCourierExpense(added.expenses.single(), phone, cr, this, loading, err) } }
        assertEquals(0.0, cr.value!!.expensesTotalDa, 0.0)
        assertEquals(0.0, cr.value!!.netProfitDa, 0.0)
    }

    @Test
    fun theDayIsClosedThenReopened() {
        val msg = mutableStateOf<String?>(null)
        // The first call gets the register read from GrowthApi and closes it; the second gets the
        // closed register and reopens it, so the same helper toggles.
        runBlocking { closeCashRegister(GrowthApi.cashRegister(phone).getOrThrow(), phone, cr, busy, msg) }
        assertNotNull(cr.value!!.closedAt)
        assertNotNull(backend.state.account(phone).registers.values.single().closedAt)
        assertEquals("✓ Caisse du jour clôturée !", msg.value)
        runBlocking { closeCashRegister(cr.value!!, phone, cr, busy, msg) }
        assertNull(cr.value!!.closedAt)
        assertEquals("✓ Caisse rouverte.", msg.value)
    }
}
