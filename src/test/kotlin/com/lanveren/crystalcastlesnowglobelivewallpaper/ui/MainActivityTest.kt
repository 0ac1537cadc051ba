/*
 * Checks the launcher screen's layout and where its two wallpaper buttons lead, using
 * Robolectric's records of started activities and toasts. Each test gets a fresh activity launched
 * as the launcher would launch it. Buttons are found by their text, so renaming a label breaks
 * these tests.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.widget.Button
import android.widget.TextView
import com.lanveren.crystalcastlesnowglobelivewallpaper.R
import com.lanveren.crystalcastlesnowglobelivewallpaper.viewsOf
import com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper.SnowGlobePreviewView
import com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper.SnowGlobeWallpaperService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val activity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    ).setup().get()

    private fun click(text: String) = activity.window.decorView.viewsOf(Button::class.java).single { it.text == text }.performClick()

    /**
     * The change-live-wallpaper intent must name this app's service in its component extra, not
     * just open the system picker.
     */
    private fun assertOpensOwnWallpaper() {
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.action)
        assertEquals(
            ComponentName(activity, SnowGlobeWallpaperService::class.java),
            started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName::class.java)
        )
    }

    @Test
    fun `the launcher screen shows the title, the live preview and three buttons`() {
        val root = activity.window.decorView
        assertEquals(activity.getString(R.string.app_name), root.viewsOf(TextView::class.java).first().text)
        assertEquals(
            listOf("Open Live Wallpaper Preview", "Set Live Wallpaper", "Settings"),
            root.viewsOf(Button::class.java).map { it.text }
        )
        // Exactly one SnowGlobePreviewView sits on the launcher screen.
        assertEquals(1, root.viewsOf(SnowGlobePreviewView::class.java).size)
    }

    @Test
    fun `the preview button opens this wallpaper, or the chooser where that can't be handled`() {
        click("Open Live Wallpaper Preview")
        assertOpensOwnWallpaper()

        // With activity checking on, Robolectric throws for an intent that nothing resolves. The
        // change-wallpaper intent now fails, so only the chooser registered next can be started,
        // and the activity has to fall back to it.
        shadowOf(activity.application).checkActivities(true)
        val chooser = Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER)
        shadowOf(activity.packageManager).addResolveInfoForIntent(chooser, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" }
        })
        click("Open Live Wallpaper Preview")
        // The fallback also shows this toast.
        assertEquals("Opening wallpaper preview", ShadowToast.getTextOfLatestToast())
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun `set live wallpaper opens this wallpaper only where changes are allowed`() {
        click("Set Live Wallpaper")
        assertOpensOwnWallpaper()

        // Where wallpaper changes are not allowed, the button shows a toast and starts nothing, so
        // nextStartedActivity is null.
        shadowOf(WallpaperManager.getInstance(activity)).setIsSetWallpaperAllowed(false)
        click("Set Live Wallpaper")
        assertEquals("Wallpaper changes are not allowed on this device", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
