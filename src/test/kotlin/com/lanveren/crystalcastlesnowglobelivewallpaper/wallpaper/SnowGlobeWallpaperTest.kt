/*
 * Drives the snow globe renderer through the wallpaper engine, the launcher's preview view and
 * direct calls, then checks its private state by reflection. Touch and shake input is queued to
 * the GL thread, so those tests poll with waitFor. The renderer tests instead call the GL
 * callbacks directly on the test thread.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.MotionEvent
import com.lanveren.crystalcastlesnowglobelivewallpaper.field
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.WallpaperSettings
import com.lanveren.crystalcastlesnowglobelivewallpaper.ui.MainActivity
import com.lanveren.crystalcastlesnowglobelivewallpaper.viewsOf
import com.lanveren.crystalcastlesnowglobelivewallpaper.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SnowGlobeWallpaperTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    private fun touchSnow(renderer: SnowGlobeRenderer) = renderer.field<List<*>>("touchSnow").size

    private fun touch(action: Int, x: Float, y: Float) = MotionEvent.obtain(0, 0, action, x, y, 0)

    @Test
    fun `the wallpaper engine takes a touch and a shake while visible`() {
        val service = Robolectric.setupService(SnowGlobeWallpaperService::class.java)
        val sensorManager = service.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The shadow sensor manager hands out only sensors added to it. Without this, the engine's
        // registration has no accelerometer to attach to and the shake never arrives.
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(accelerometer)

        val engine = service.onCreateEngine()
        engine.onCreate(engine.surfaceHolder)
        engine.onVisibilityChanged(true)
        val renderer = engine.field<SnowGlobePreviewView>("glView").renderer

        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        waitFor { touchSnow(renderer) == 10 }

        // A magnitude of about 26.85 is about 17.05 over gravity, past the threshold of 6, so the
        // renderer gets a strength of about 0.79.
        val shake = SensorEvent(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 0L, floatArrayOf(20f, 15f, 9.8f))
        shadowOf(sensorManager).sendSensorEventToListeners(shake)
        waitFor { renderer.field<Float>("gust") > 0f }

        engine.onVisibilityChanged(false)
        assertFalse(shadowOf(sensorManager).hasListener(engine as SensorEventListener))
        engine.onDestroy()
    }

    @Test
    fun `the launcher preview takes touches like the wallpaper`() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val preview = activity.window.decorView.viewsOf(SnowGlobePreviewView::class.java).single()

        // dispatchTouchEvent reaches the view's onTouchEvent, which queues the work to the GL
        // thread just as the engine's forwarding does.
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100f, 100f))
        waitFor { touchSnow(preview.renderer) == 10 }
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300f, 300f))
        waitFor { touchSnow(preview.renderer) > 10 }
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300f, 300f))
        // An up clears the last touch point, so the next move starts without a trail from it.
        waitFor { preview.renderer.field<Float?>("lastTouchX") == null }
    }

    @Test
    fun `the renderer loads its background and follows stored settings`() {
        val renderer = SnowGlobeRenderer(context)
        // The GL callbacks are called straight on the test thread with null arguments.
        renderer.onSurfaceCreated(null, null)
        assertNotEquals(0, renderer.field<Int>("backgroundTexture"))
        assertEquals(400, renderer.field<List<*>>("snow").size)

        WallpaperSettings.setSnowAmount(context, 0)
        renderer.onDrawFrame(null)
        // One frame is enough for the renderer to pick up the new amount: 90 flakes at amount 0,
        // against 400 at the start.
        assertEquals(90, renderer.field<List<*>>("snow").size)
    }

    @Test
    fun `flakes that fall out the bottom come back above the top`() {
        val renderer = SnowGlobeRenderer(context)
        renderer.onSurfaceCreated(null, null)
        val snow = renderer.field<List<SnowGlobeRenderer.SnowParticle>>("snow")
        // Below the bottom edge, so one frame has to bring every flake back above the top at 1.0.
        snow.forEach { it.y = -1.2f }

        renderer.onDrawFrame(null)
        assertTrue(snow.all { it.y > 1.0f })
    }

    @Test
    fun `a down makes a burst, a move a trail, and a lifted finger a fresh burst`() {
        val renderer = SnowGlobeRenderer(context)
        // A 1000 by 1000 surface fixes the pixel-to-unit rate that the trail count below relies
        // on.
        renderer.onSurfaceChanged(null, 1000, 1000)

        renderer.onTouch(500f, 500f, false)
        assertEquals(10, touchSnow(renderer))
        // 170 px of 1000 is 0.34 units of travel, which gives 10 trail stamps.
        renderer.onTouch(670f, 500f, true)
        assertEquals(20, touchSnow(renderer))

        renderer.clearTouchTrail()
        // After clearTouchTrail there is no previous point, so this move acts like a down and adds
        // a burst of 10 instead of a trail.
        renderer.onTouch(900f, 900f, true)
        assertEquals(30, touchSnow(renderer))
    }
}
