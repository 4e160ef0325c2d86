// Host launcher (the README's start command): starts the real MireLixApp and MainActivity under Robolectric against the server stand-in.
package com.mirelix.stubs

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.mirelix.MainActivity
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Properties: launch.ui (tv or phone), launch.link (a babatv:// deep link), launch.catalogue (the
 * stand-in's JSON input), launch.seconds (how long the app runs before the capture), launch.out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        if (System.getProperty("launch.ui", "tv") == "tv") RuntimeEnvironment.setQualifiers("+w960dp-h540dp-land-television")
        val intent = Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
        System.getProperty("launch.link")?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        ActivityScenario.launch<MainActivity>(intent).use {
            compose.mainClock.advanceTimeBy(System.getProperty("launch.seconds", "3").toLong() * 1000)
            compose.waitForIdle()
            val out = File(System.getProperty("launch.out", "target/launch")).apply { mkdirs() }
            File(out, "screen.png").outputStream().use { png ->
                compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, png)
            }
            val texts = mutableListOf<String>()
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.children.forEach(::collect)
            }
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            println("Screen saved to ${out.absolutePath}/screen.png and screen.txt:\n" + texts.joinToString("\n"))
        }
    }

    companion object {
        private lateinit var server: StandInServer

        /** Before the app starts, so that its API client is built against the stand-in. */
        @BeforeClass @JvmStatic
        fun startServer() {
            val catalogue = System.getProperty("launch.catalogue")?.let { File(it).readText() }
                ?: AppLauncher::class.java.getResource("/stand-in-catalogue.json")!!.readText()
            server = StandInServer(catalogue).start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
