/*
 * Lists the selectable snow colors, each pairing a stored id, a display label and an RGB triple
 * with components from 0 to 1.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.settings

enum class SnowColorChoice(val id: String, val label: String, val rgb: FloatArray) {
    WHITE("white", "White", floatArrayOf(1.00f, 1.00f, 1.00f)),
    ICE_BLUE("ice_blue", "Ice Blue", floatArrayOf(0.62f, 0.90f, 1.00f)),
    PURPLE("purple", "Purple", floatArrayOf(0.78f, 0.60f, 1.00f)),
    PINK("pink", "Pink", floatArrayOf(1.00f, 0.68f, 0.92f)),
    GOLD("gold", "Gold", floatArrayOf(1.00f, 0.86f, 0.42f)),
    RAINBOW("rainbow", "Rainbow", floatArrayOf(1.00f, 1.00f, 1.00f));
}
