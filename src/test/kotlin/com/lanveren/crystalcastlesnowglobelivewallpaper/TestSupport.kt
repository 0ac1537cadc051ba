package com.lanveren.crystalcastlesnowglobelivewallpaper

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until condition holds, for work that other threads (the GL thread, the
 * config fetch) hand back.
 */
fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met within 5 s")
}

/**
 * Reads a private field, for state the app keeps to itself.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T {
    val field = javaClass.getDeclaredField(name)
    field.isAccessible = true
    return field.get(this) as T
}

fun <T : View> View.viewsOf(type: Class<T>): List<T> {
    val own = if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()
    val children = (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).viewsOf(type) } }
    return own + children.orEmpty()
}
