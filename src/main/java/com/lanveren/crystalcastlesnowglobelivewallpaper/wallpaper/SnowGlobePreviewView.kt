package com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import android.view.SurfaceHolder

/**
 * Renders a SnowGlobeRenderer continuously with OpenGL ES 2 and hands touches to it on the GL
 * thread. The wallpaper engine passes its own surface holder, so the view draws on the
 * wallpaper's surface instead of its own.
 */
class SnowGlobePreviewView(
    context: Context,
    private val surfaceHolder: SurfaceHolder? = null
) : GLSurfaceView(context) {

    val renderer = SnowGlobeRenderer(context)

    init {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    // The super constructor reads the holder before surfaceHolder is set, so it still gets its own.
    override fun getHolder(): SurfaceHolder = surfaceHolder ?: super.getHolder()

    /**
     * Down makes a burst, a move draws a trail from the previous point, and up or cancel ends the
     * trail.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> queueEvent { renderer.onTouch(x, y, false) }
            MotionEvent.ACTION_MOVE -> queueEvent { renderer.onTouch(x, y, true) }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> queueEvent { renderer.clearTouchTrail() }
        }
        return true
    }

    /**
     * Ends the GL thread; the wallpaper engine has no window to detach the view from.
     */
    fun release() {
        onDetachedFromWindow()
    }
}
