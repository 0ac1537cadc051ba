package com.lanveren.crystalcastlesnowglobelivewallpaper

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lanveren.crystalcastlesnowglobelivewallpaper.ui.MainActivity
import com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper.SnowGlobePreviewView
import com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper.SnowGlobeWallpaperService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start (README), left out of the test run: launches MainActivity as the launcher does, with
 * the ads config fetched from the stub server, and the live wallpaper as the picker does, and
 * prints what they show.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val banner = activity.field<FrameLayout>("bannerContainer")
        // The banner stays hidden unless the fetch says it shows, so this waits up to 3 s for it.
        repeat(300) {
            if (banner.visibility != View.VISIBLE) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
        println("== Launcher screen ==")
        activity.window.decorView.viewsOf(TextView::class.java).forEach {
            println(if (it.isClickable) "[ ${it.text} ]" else it.text)
        }
        println("Ads banner: " + if (banner.visibility == View.VISIBLE) "shown" else "hidden")

        val engine = Robolectric.setupService(SnowGlobeWallpaperService::class.java).onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        val renderer = engine.field<SnowGlobePreviewView>("glView").renderer
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        waitFor { renderer.field<List<*>>("touchSnow").isNotEmpty() }
        println("== Live wallpaper ==")
        println("Engine created and visible; a touch made ${renderer.field<List<*>>("touchSnow").size} snow flakes on the GL thread")
        engine.onDestroy()
    }
}
