/*
 * Builds a vertical radio list of every snow color, pre-checks the one currently saved, and writes
 * the new choice to WallpaperSettings whenever the checked button changes.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.SnowColorChoice
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.WallpaperSettings

object GlowColorSelector {

    fun create(context: Context): RadioGroup {
        val snapshot = WallpaperSettings.read(context)

        val group = RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
        }

        SnowColorChoice.entries.forEachIndexed { index, choice ->
            group.addView(
                RadioButton(context).apply {
                    // Generated ids let the listener find the checked button by checkedId, and the
                    // tag carries the enum id used to map it back.
                    id = View.generateViewId()
                    tag = choice.id
                    text = choice.label
                    textSize = 16f
                    setTextColor(android.graphics.Color.WHITE)
                    isChecked = choice == snapshot.snowColor
                }
            )

            // The listener is attached once, right after the first button is added.
            if (index == 0) {
                group.setOnCheckedChangeListener { radioGroup, checkedId ->
                    val checked = radioGroup.findViewById<RadioButton>(checkedId)
                    // This is null when no button matches, such as after a cleared check, so
                    // nothing is saved in that case.
                    val id = checked?.tag as? String
                    SnowColorChoice.entries.firstOrNull { it.id == id }?.let {
                        WallpaperSettings.setSnowColor(context, it)
                    }
                }
            }
        }

        return group
    }
}
