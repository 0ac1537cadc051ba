/*
 * Persists the wallpaper's snow amount, wind speed and snow color in one private preference file
 * and reads them back as an immutable Snapshot, whose getters turn the stored 0–100 values into
 * rendering parameters. Setters clamp their values and write asynchronously, while read supplies
 * defaults for any missing key.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.settings

import android.content.Context

object WallpaperSettings {
    private const val PREFS = "snow_globe_settings"
    private const val KEY_SNOW_AMOUNT = "snow_amount"
    private const val KEY_WIND_SPEED = "wind_speed"
    private const val KEY_SNOW_COLOR = "snow_color"

    private const val DEFAULT_SNOW_AMOUNT = 62
    private const val DEFAULT_WIND_SPEED = 34

    data class Snapshot(
        val snowAmount: Int,
        val windSpeed: Int,
        val snowColor: SnowColorChoice
    ) {
        /**
         * Adds five particles per amount step over a base of 90, so the default 62 gives 90 + 310
         * = 400, and 0–100 spans 90–590.
         */
        val particleCount: Int
            get() = (90 + snowAmount * 5).coerceIn(90, 590)

        val windStrength: Float
            get() = (windSpeed / 100f).coerceIn(0f, 1f)

        /**
         * The default 62 gives 0.130 + 62/520 ≈ 0.249, and 100 reaches about 0.322, inside the
         * clamp.
         */
        val fallSpeed: Float
            get() = (0.130f + snowAmount / 520f).coerceIn(0.130f, 0.330f)
    }

    fun read(context: Context): Snapshot {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val storedColor = prefs.getString(KEY_SNOW_COLOR, SnowColorChoice.WHITE.id) ?: SnowColorChoice.WHITE.id

        return Snapshot(
            snowAmount = prefs.getInt(KEY_SNOW_AMOUNT, DEFAULT_SNOW_AMOUNT),
            windSpeed = prefs.getInt(KEY_WIND_SPEED, DEFAULT_WIND_SPEED),
            snowColor = SnowColorChoice.entries.firstOrNull { it.id == storedColor } ?: SnowColorChoice.WHITE
        )
    }

    fun setSnowAmount(context: Context, value: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_SNOW_AMOUNT, value.coerceIn(0, 100))
            .apply()
    }

    fun setWindSpeed(context: Context, value: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_WIND_SPEED, value.coerceIn(0, 100))
            .apply()
    }

    fun setSnowColor(context: Context, choice: SnowColorChoice) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SNOW_COLOR, choice.id)
            .apply()
    }
}
