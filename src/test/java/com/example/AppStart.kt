package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import backend.Backend
import com.example.api.ApiConfig
import com.example.ui.components.osmTilesOnline
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import routing.RoutingServer

/**
 * Starts the app the way its host would: the backend and routing stand-ins on loopback ports,
 * the API and routing bases pointed at them, map tiles kept offline, then MainActivity. Prints the texts of the first screen and writes its picture to
 * target/app-start.png. Run: mvn -o -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = Backend.start()
        val routing = RoutingServer.start()
        try {
            ApiConfig.base = backend.url()
            System.setProperty("delivro.routing.base", routing.baseUrl())
            osmTilesOnline = false
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.awaitStartChecks()
                println("First screen (backend at ${backend.url()}):")
                texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val png = File("target/app-start.png")
                    png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("Picture: ${png.absolutePath}")
                }
            }
        } finally {
            routing.close()
            backend.stop()
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
