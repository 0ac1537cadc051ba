/*
 * Checks that the settings screen starts from the stored values and writes each change back, and
 * that WallpaperSettings.read clamps what it finds in storage. Values are stored through the
 * setters before the activity is built, because the screen reads them only when it is created.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.content.Context
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import com.lanveren.crystalcastlesnowglobelivewallpaper.R
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.SnowColorChoice
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.WallpaperSettings
import com.lanveren.crystalcastlesnowglobelivewallpaper.viewsOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun `the settings screen starts at the stored values and saves each change`() {
        WallpaperSettings.setSnowAmount(context, 20)
        WallpaperSettings.setWindSpeed(context, 80)
        WallpaperSettings.setSnowColor(context, SnowColorChoice.PINK)

        val root = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().window.decorView
        assertEquals(context.getString(R.string.settings_title), root.viewsOf(TextView::class.java).first().text)
        // Destructured in layout order: the first slider is snow amount and the second is wind
        // speed.
        val (snowAmount, windSpeed) = root.viewsOf(SeekBar::class.java)
        assertEquals(listOf(20, 80), listOf(snowAmount.progress, windSpeed.progress))
        val colours = root.viewsOf(RadioButton::class.java)
        assertTrue(colours.single { it.text == "Pink" }.isChecked)

        // Setting progress from code still saves, because the slider listener ignores fromUser.
        snowAmount.progress = 45
        windSpeed.progress = 10
        colours.single { it.text == "Gold" }.performClick()
        assertEquals(WallpaperSettings.Snapshot(45, 10, SnowColorChoice.GOLD), WallpaperSettings.read(context))
    }

    @Test
    fun `stored values are clamped and an unknown colour falls back to white`() {
        WallpaperSettings.setSnowAmount(context, 150)
        WallpaperSettings.setWindSpeed(context, -5)
        // Written straight to the preferences file, bypassing the setter, to store a colour name
        // that matches no choice.
        context.getSharedPreferences("snow_globe_settings", Context.MODE_PRIVATE).edit().putString("snow_color", "teal").apply()

        val snapshot = WallpaperSettings.read(context)
        assertEquals(WallpaperSettings.Snapshot(100, 0, SnowColorChoice.WHITE), snapshot)
        // The particle count expected for the clamped snow amount of 100.
        assertEquals(590, snapshot.particleCount)
    }
}
