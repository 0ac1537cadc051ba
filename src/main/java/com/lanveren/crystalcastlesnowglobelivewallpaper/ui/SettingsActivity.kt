/*
 * Builds the wallpaper settings screen in code: a title, two 0–100 sliders for snow amount and
 * wind speed, and the snow colour selector, stacked in a vertical layout inside a dark scroll
 * view. The stored values are read once, when the screen is created, to place the sliders. Each
 * slider writes its new value straight back through its WallpaperSettings setter, so nothing is
 * held back to save when the screen closes.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import com.lanveren.crystalcastlesnowglobelivewallpaper.R
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.WallpaperSettings

/**
 * Snow amount, wind speed and snow colour. Every change is saved at once, and the running
 * renderer picks it up on its next settings read.
 */
class SettingsActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the only read. The sliders take their starting positions from it and are not
        // refreshed if the stored values change while the screen is open.
        val snapshot = WallpaperSettings.read(this)

        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(28, 42, 28, 42)
        }
        content.addView(UiFactory.title(this, getString(R.string.settings_title)))

        content.addView(label("Snow amount"), UiFactory.section())
        content.addView(slider(snapshot.snowAmount, WallpaperSettings::setSnowAmount), UiFactory.section())

        content.addView(label("Wind speed"), UiFactory.section())
        content.addView(slider(snapshot.windSpeed, WallpaperSettings::setWindSpeed), UiFactory.section())

        content.addView(label("Snow colour"), UiFactory.section())
        content.addView(GlowColorSelector.create(this), UiFactory.section())

        setContentView(ScrollView(this).apply {
            setBackgroundColor(0xFF0B1530.toInt())
            addView(content)
        })
    }

    private fun label(text: String): TextView {
        return TextView(this).apply {
            this.text = text
            textSize = 18f
            setTextColor(Color.WHITE)
        }
    }

    /**
     * A 0–100 SeekBar starting at value that saves each change through save.
     */
    private fun slider(value: Int, save: (Context, Int) -> Unit): SeekBar {
        return SeekBar(this).apply {
            max = 100
            // Set before the listener is attached, so placing the stored value does not write it
            // back.
            progress = value
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // fromUser is not checked, so progress set from code is saved too, not only
                    // progress from drags.
                    save(this@SettingsActivity, progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }
}
