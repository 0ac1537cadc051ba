/*
 * Runs the snow globe as a live wallpaper by hosting a SnowGlobePreviewView inside each engine and
 * forwarding the engine's surface callbacks, touches and accelerometer readings to it by hand. The
 * view is built in onCreate on the engine's own holder, so every later surface, visibility and
 * touch callback needs onCreate to have run first. Visibility turns the GL thread and the
 * accelerometer listener on and off together, and onDestroy stops both. Shake readings become a
 * 0–1 strength that is queued to the renderer on the GL thread.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import kotlin.math.sqrt

/**
 * The live wallpaper: each engine renders a SnowGlobeRenderer on its own surface, takes touches
 * like the launcher's preview, and scatters the snow when the device is shaken.
 */
class SnowGlobeWallpaperService : WallpaperService() {

    override fun onCreateEngine(): Engine = SnowGlobeEngine()

    inner class SnowGlobeEngine : Engine(), SensorEventListener {
        private lateinit var glView: SnowGlobePreviewView
        private val sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            glView = SnowGlobePreviewView(this@SnowGlobeWallpaperService, surfaceHolder)
            setTouchEventsEnabled(true)
        }

        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            glView.surfaceCreated(holder)
        }

        override fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            super.onSurfaceChanged(holder, format, width, height)
            glView.surfaceChanged(holder, format, width, height)
        }

        // The GL thread gives up the surface before the engine's own teardown of it, which is the
        // reverse of the create and change order.
        override fun onSurfaceDestroyed(holder: SurfaceHolder) {
            glView.surfaceDestroyed(holder)
            super.onSurfaceDestroyed(holder)
        }

        /**
         * Rendering and the shake listener run only while the wallpaper is visible.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)
            if (visible) {
                glView.onResume()
                sensorManager.registerListener(
                    this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME
                )
            } else {
                // The listener goes first, so no new shake work is queued for a renderer that is
                // about to pause.
                sensorManager.unregisterListener(this)
                glView.onPause()
            }
        }

        override fun onTouchEvent(event: MotionEvent) {
            super.onTouchEvent(event)
            glView.onTouchEvent(event)
        }

        override fun onDestroy() {
            sensorManager.unregisterListener(this)
            glView.release()
            super.onDestroy()
        }

        /**
         * Acceleration beyond gravity over SHAKE_THRESHOLD is a shake. Its strength grows with the
         * excess and reaches 1 at SHAKE_THRESHOLD + SHAKE_RANGE.
         */
        override fun onSensorChanged(event: SensorEvent) {
            val (x, y, z) = event.values
            // For example, the reading (20, 15, 9.8) has a magnitude of about 26.85, which leaves
            // an excess of about 17.05 over gravity. That passes 6 and gives a strength of (17.05
            // − 6) / 14 ≈ 0.79. A device at rest reads close to gravity alone, so its excess stays
            // near 0.
            val excess = sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH
            if (excess > SHAKE_THRESHOLD) {
                val strength = ((excess - SHAKE_THRESHOLD) / SHAKE_RANGE).coerceIn(0f, 1f)
                glView.queueEvent { glView.renderer.scatterSnow(strength) }
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    companion object {
        private const val SHAKE_THRESHOLD = 6f
        private const val SHAKE_RANGE = 14f
    }
}
