/*
 * Exercises the food workspace against a Backend in four ways. One test places a full order
 * through the UI with a supplement, a saved address and a coupon. Another checks that checkCoupon
 * alone refuses an unknown code, a third cancels an order placed through FoodOrdersApi, and the
 * last computes split-dish prices in FoodCartLine with no UI at all. Before each test, a Backend
 * starts, ApiConfig.base is pointed at it, and a client name and phone are stored through
 * FoodClient.retenir on a fresh install. withFoodRoot launches MainActivity, taps the workspace
 * switch and the food choice in the app's language, and passes that language to the body so that
 * label checks go through Translations or restoText.
 */
package com.example.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import backend.Backend
import com.example.MainActivity
import com.example.api.ApiConfig
import com.example.api.ClientRef
import com.example.api.FoodCartLine
import com.example.api.FoodMenuItem
import com.example.api.FoodOrdersApi
import com.example.api.FoodSupItem
import com.example.api.GrowthApi
import com.example.api.menu
import com.example.api.placeOrder
import com.example.api.quote
import com.example.awaitStartChecks
import com.example.freshInstall
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.screens.sender.checkCoupon
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The food workspace root against the backend stand-in: order, coupon, cancel, split pricing. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class FoodWorkspaceTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var backend: Backend
    private val phone = "0550123456"
    /**
     * Used for both the saved address and the quote, so the fee asked for up front is the one the
     * order should carry.
     */
    private val home = 36.7650 to 3.0500

    @Before fun start() {
        backend = Backend.start()
        ApiConfig.base = backend.url()
        // Stores the client name and phone with the context freshInstall returns, before any
        // activity launches.
        FoodClient.retenir(freshInstall(), "Amina", phone)
    }

    @After fun stop() = backend.stop()

    /**
     * Waits up to 15 s for at least one node with the tag; unlike a single-node lookup, it does
     * not fail while several match.
     */
    private fun waitForTag(tag: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /** The app started and the role gate's food choice taken (through the workspace switch); body gets the app's language. */
    private fun withFoodRoot(body: (String) -> Unit) = ActivityScenario.launch(MainActivity::class.java).use { scenario ->
        compose.awaitStartChecks()
        lateinit var vm: DeliveryViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[DeliveryViewModel::class.java] }
        val lang = vm.language()
        // The switch is tapped before the food choice; each label is translated into the app's
        // language and waited on before the click.
        for (key in listOf("switch_workspace", "gate_food")) {
            val text = Translations.get(key, lang)
            compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText(text).performClick()
        }
        body(lang)
    }

    private fun addDish(name: String, supplementTag: String? = null) {
        compose.onNodeWithText(name).performClick()
        supplementTag?.let { compose.onNodeWithTag(it).performClick() }
        compose.onNodeWithTag("dish_add").performClick()
    }

    @Test
    fun twoDishesWithASupplementAndACouponAreOrderedAndListedWithTheirTotal() {
        // Saved before launch; the cart step later picks the first address, tagged addr_0.
        runBlocking { GrowthApi.saveAddress(phone, "Maison", "Rue Didouche Mourad", home.first, home.second) }
        // Asked for up front so that the expected total follows whatever fee the Backend quotes.
        val fee = runBlocking { FoodOrdersApi.quote("casbah-pizza", home.first, home.second) }.getOrThrow().deliveryFee
        withFoodRoot { lang ->
            waitForTag("resto_casbah-pizza")
            compose.onNodeWithTag("resto_casbah-pizza").performClick()
            waitForTag("resto_menu_pages")
            // sup_101 adds a supplement to the first dish; the second dish is added without one.
            addDish("Pizza Margherita", "sup_101")
            addDish("Pizza Reine")
            compose.onNodeWithTag("food_view_cart").performClick()
            waitForTag("addr_0")
            compose.onNodeWithTag("addr_0").performClick()
            // Typed in lower case, while the expected total carries the BIENVENUE discount.
            compose.onNodeWithTag("coupon_input").performTextReplacement("bienvenue")
            compose.onNodeWithTag("coupon_apply").performClick()
            waitForTag("coupon_msg")
            // The confirm button sits low in the checkout list, so it is scrolled into view and
            // waited on until enabled before the click.
            compose.onNodeWithTag("food_checkout").performScrollToNode(hasTestTag("checkout_confirm"))
            compose.waitUntil(15_000) { runCatching { compose.onNodeWithTag("checkout_confirm").assertIsEnabled() }.isSuccess }
            compose.onNodeWithTag("checkout_confirm").performClick()
            waitForTag("food_orders")
            // single() also fails unless exactly one order reached the Backend.
            val order = backend.state.orders.values.single()
            // (700 + 50 olives) + 900, less 10 % for BIENVENUE, plus the quoted fee.
            val total = 1650.0 - 165.0 + fee
            // Compared with zero delta, so any rounding in the Backend's total fails the test.
            assertEquals(total, order.total, 0.0)
            waitForTag("order_total_${order.id}")
            // The expected string is built with the same courierMoney formatting and the
            // translated label, so only the amount can differ.
            compose.onNodeWithTag("order_total_${order.id}").assertTextEquals("${restoText(lang, "checkout_total")}: ${courierMoney(total, lang)}")
        }
    }

    @Test
    fun anUnknownCouponIsRefused() {
        // The states start as if a coupon were already applied with a 165 discount, so the test
        // shows that a refused code clears both.
        val input = mutableStateOf("NOPE42"); val fee = mutableStateOf<Double?>(200.0)
        val applied = mutableStateOf<String?>("BIENVENUE"); val discount = mutableStateOf(165.0)
        val msg = mutableStateOf(""); val checking = mutableStateOf(true)
        // Called directly with a 1650 subtotal; checkCoupon writes its outcome into these states
        // instead of returning it.
        runBlocking { checkCoupon(phone, 1650.0, input, fee, applied, discount, msg, checking) }
        assertNull(applied.value)
        assertEquals(0.0, discount.value, 0.0)
        assertEquals("Code inconnu ou expiré.", msg.value)
    }

    @Test
    fun cancellingAnOrderChangesItsStatus() {
        // The restaurant's first menu item, ordered once with no note or supplements, is enough to
        // create an order to cancel.
        val line = runBlocking { FoodOrdersApi.menu("casbah-pizza") }.getOrThrow().items.first()
        val placed = runBlocking {
            // Placed through the API with a new ClientRef and no coupon before the app opens, so
            // the order list finds it on first load.
            FoodOrdersApi.placeOrder("casbah-pizza", "Amina", phone, "Rue A", home.first, home.second, ClientRef.create(), null, 0.0,
                listOf(FoodCartLine(line, 1, "", emptyList())))
        }.getOrThrow()
        withFoodRoot { lang ->
            waitForTag("food_my_orders")
            compose.onNodeWithTag("food_my_orders").performClick()
            waitForTag("order_cancel_${placed.id}")
            // The status must read as new before cancel is tapped.
            compose.onNodeWithTag("order_status_${placed.id}").assertTextEquals(restoText(lang, "food_step_new"))
            compose.onNodeWithTag("order_cancel_${placed.id}").performClick()
            // The status text changes only after the Backend answers, so the check is retried
            // until it passes or 15 s run out.
            compose.waitUntil(15_000) {
                runCatching { compose.onNodeWithTag("order_status_${placed.id}").assertTextEquals(restoText(lang, "food_status_cancelled")) }.isSuccess
            }
        }
        // Checked after the scenario closes: the Backend records that the client side cancelled.
        assertEquals("client", backend.state.orders.getValue(placed.id).cancelledBy)
    }

    @Test
    fun aSplitDishIsPricedByItsRule() {
        val parfums = listOf(FoodSupItem(1, "Margherita", 1200.0), FoodSupItem(2, "Thon", 1400.0), FoodSupItem(3, "Quatre fromages", 1600.0))
        // A four-part dish at 1200, each part picking one flavour priced 1200, 1400 or 1600;
        // prixParts names the pricing rule.
        fun dish(rule: String) = FoodMenuItem(9, "Pizza géante", 1200.0, "Pizzas", true, parts = 4, parfums = parfums, prixParts = rule)
        // The picks price at 1200, 1200, 1400 and 1600.
        val picks = listOf(parfums[0], parfums[0], parfums[1], parfums[2])
        // Under max, the dish costs its dearest pick, 1600.
        assertEquals(1600.0, FoodCartLine(dish("max"), 1, "", emptyList(), picks).prixPlat, 0.0)
        // Under moyenne, (1200 + 1200 + 1400 + 1600) / 4 = 1350 per dish; quantity 2 gives 2700,
        // which is halved back to 1350.
        assertEquals(1350.0, FoodCartLine(dish("moyenne"), 2, "", emptyList(), picks).lineTotal / 2, 0.0)
    }
}
