/*
 * Tests the ads flow against a real local HTTP server that MainActivity's config fetch reaches.
 * The server answers every request with whatever status and body the fields hold at that moment. A
 * test changes them, then pauses and resumes the activity to trigger a fresh fetch, and waits for
 * the banner container to reach the expected visibility.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.content.ComponentName
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.lanveren.crystalcastlesnowglobelivewallpaper.field
import com.lanveren.crystalcastlesnowglobelivewallpaper.viewsOf
import com.lanveren.crystalcastlesnowglobelivewallpaper.waitFor
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

/**
 * Serves the stub ads config on the port that the manifest's config URL names.
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val servedConfig = File("stubs/ads-config-server/ads_config.json").readText()
    private var status = 200
    private var body = servedConfig
    /**
     * The address and path have to match the config URL in the manifest, or every fetch fails and
     * the banner stays hidden.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 8765), 0).apply {
        createContext("/ads_config.json") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private val controller = Robolectric.buildActivity(MainActivity::class.java)

    private fun resumeAndExpectBanner(visibility: Int) {
        // Pausing first lets resume run again on an activity that is already resumed.
        controller.pause().resume()
        waitFor { controller.get().field<FrameLayout>("bannerContainer").visibility == visibility }
    }

    @Before
    fun startServer() = server.start()

    @After
    fun stopServer() = server.stop(0)

    @Test
    fun `each resume's fetch decides the banner, and a failed fetch hides it`() {
        controller.setup()
        val banner = controller.get().field<FrameLayout>("bannerContainer")
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals("Ad", (banner.getChildAt(0) as TextView).text)

        body = """{"showBanner": false, "showInterstitial": false}"""
        resumeAndExpectBanner(View.GONE)
        body = servedConfig
        resumeAndExpectBanner(View.VISIBLE)
        // There is still one child after a hide and a show, because the banner view is added once
        // and reused.
        assertEquals(1, banner.childCount)

        // A body that is not JSON, a 500 status and a stopped server each count as a failed fetch,
        // and each one must hide the banner.
        body = "not json"
        resumeAndExpectBanner(View.GONE)
        body = servedConfig
        resumeAndExpectBanner(View.VISIBLE)
        status = 500
        resumeAndExpectBanner(View.GONE)
        status = 200
        resumeAndExpectBanner(View.VISIBLE)
        server.stop(0)
        resumeAndExpectBanner(View.GONE)
    }

    @Test
    fun `the settings button reaches settings with the interstitial on and off`() {
        val activity = controller.setup().get()
        waitFor { activity.field<FrameLayout>("bannerContainer").visibility == View.VISIBLE }
        val settings = activity.window.decorView.viewsOf(Button::class.java).single { it.text == "Settings" }
        settings.performClick()
        assertEquals(ComponentName(activity, SettingsActivity::class.java), shadowOf(activity).nextStartedActivity.component)

        // With interstitials off, the button's action runs at once; the first click above ran
        // under the served config.
        body = """{"showBanner": false, "showInterstitial": false}"""
        resumeAndExpectBanner(View.GONE)
        settings.performClick()
        assertEquals(ComponentName(activity, SettingsActivity::class.java), shadowOf(activity).nextStartedActivity.component)
    }
}
