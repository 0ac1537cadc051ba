/*
 * Shared view builders that give the launcher and settings screens the same title style, button
 * look and spacing. Each call returns a fresh view or LayoutParams object, so callers can add the
 * results to different parents.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

object UiFactory {

    fun title(context: Context, text: String): TextView {
        return TextView(context).apply {
            this.text = text
            textSize = 26f
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
        }
    }

    /**
     * White text on a deep blue that turns light blue while pressed.
     */
    fun primaryButton(context: Context, text: String): Button {
        return Button(context).apply {
            this.text = text
            isAllCaps = false
            setTextColor(Color.WHITE)
            background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(0xFF3F7FD0.toInt()))
                // A StateListDrawable uses the first state set that matches, and the empty set
                // matches everything, so this default has to be added after the pressed state.
                addState(intArrayOf(), ColorDrawable(0xFF1E3A6E.toInt()))
            }
        }
    }

    /**
     * Full width, wrapped height and a top margin of 14.
     */
    fun section(): LinearLayout.LayoutParams {
        return LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = 14
        }
    }
}
