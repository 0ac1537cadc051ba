/*
 * Renders an animated snow globe with OpenGL ES 2.0: a full-screen background texture, a field of
 * drifting snow particles split into a back and a front layer, and short-lived flakes spawned by
 * touches. onSurfaceCreated builds the two shader programs and loads the texture, so it must run
 * before any frame is drawn. Each onDrawFrame then computes a clamped time step, rereads settings
 * at most twice a second, resizes the particle list to the configured count, advances physics, and
 * draws background, back layer, front layer and touch flakes in that order. All positions are
 * normalized device coordinates, and every draw rewrites one shared vertex buffer.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.lanveren.crystalcastlesnowglobelivewallpaper.R
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.SnowColorChoice
import com.lanveren.crystalcastlesnowglobelivewallpaper.settings.WallpaperSettings
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/**
 * Implements GLSurfaceView.Renderer, so the three overrides are invoked on the GL thread; onTouch,
 * clearTouchTrail and scatterSnow mutate the same particle lists.
 */
class SnowGlobeRenderer(private val context: Context) : GLSurfaceView.Renderer {
    private var texturedProgram = 0
    private var circleProgram = 0
    private var backgroundTexture = 0

    /**
     * Starts at 1 rather than 0, so the divisions in onTouch and in the aspect-ratio math never
     * divide by zero before onSurfaceChanged runs.
     */
    private var width = 1
    private var height = 1
    private var elapsed = 0f
    private var windPhase = 0f
    private var gust = 0f
    /**
     * Zero means no frame has been drawn yet, which makes the first frame use a fixed 0.016 s
     * step.
     */
    private var lastFrameNanos = 0L
    private var lastSettingsRead = 0L
    /**
     * Last touch point in normalized coordinates; null means the next touch starts a fresh burst
     * instead of a connected trail.
     */
    private var lastTouchX: Float? = null
    private var lastTouchY: Float? = null
    /**
     * Read at construction so that ensureSnow in onSurfaceCreated already knows the particle
     * count.
     */
    private var settings: WallpaperSettings.Snapshot = WallpaperSettings.read(context)

    /**
     * Holds one quad of four vertices, each x, y, u, v, which makes 16 floats;
     * glVertexAttribPointer needs a direct buffer in native byte order.
     */
    private val quadBuffer = ByteBuffer
        .allocateDirect(16 * 4)
        .order(ByteOrder.nativeOrder())
        .asFloatBuffer()

    private val snow = ArrayList<SnowParticle>(560)
    private val touchSnow = ArrayList<TouchSnow>(150)

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.03f, 0.05f, 0.12f, 1f)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        texturedProgram = createProgram(VERTEX_SHADER, TEXTURE_SHADER)
        circleProgram = createProgram(VERTEX_SHADER, CIRCLE_SHADER)
        backgroundTexture = AssetLoader(context).loadTexture(R.drawable.bg_crystal_castle_globe)
        ensureSnow()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
        GLES20.glViewport(0, 0, this.width, this.height)
    }

    override fun onDrawFrame(gl: GL10?) {
        val now = System.nanoTime()
        // Clamping keeps a stall from teleporting particles: a 100 ms gap becomes a 0.05 s step,
        // and a near-zero gap becomes at least 0.001 s.
        val dt = if (lastFrameNanos == 0L) 0.016f else ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0.001f, 0.050f)
        lastFrameNanos = now
        elapsed += dt
        // Advances at 0.72 rad/s, so the gentle wind sway repeats about every 8.7 s.
        windPhase += dt * 0.72f
        refreshSettings(now)
        ensureSnow()
        updateSnow(dt)
        updateTouchSnow(dt)

        // Later draws blend over earlier ones, so this order puts front-layer flakes over
        // back-layer flakes and touch flakes on top of everything.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        drawTexture(backgroundTexture, -1f, -1f, 1f, 1f, floatArrayOf(1f, 1f, 1f, 1f))
        drawSnow(front = false)
        drawSnow(front = true)
        drawTouchSnow()
    }

    fun onTouch(x: Float, y: Float, connectFromPrevious: Boolean) {
        // Converts pixels to normalized coordinates with y flipped: on a 1080-pixel-wide screen x
        // = 540 gives 0, and y = 0 gives +1 at the top.
        val nx = (x / width) * 2f - 1f
        val ny = 1f - (y / height) * 2f
        val previousX = lastTouchX
        val previousY = lastTouchY
        if (connectFromPrevious && previousX != null && previousY != null) {
            // Fill the gap between the previous and current touch point with trail flakes
            val distance = hypot(nx - previousX, ny - previousY)
            // About one stamp per 0.032 units of travel, kept between 2 and 30; a move of 0.32
            // gives 10 stamps, with t running from 1/10 to 1 so the previous point is not stamped
            // again.
            val stamps = (distance / 0.032f).toInt().coerceIn(2, 30)
            for (i in 1..stamps) {
                val t = i / stamps.toFloat()
                spawnTouchSnow(previousX + (nx - previousX) * t, previousY + (ny - previousY) * t, trail = true)
            }
        } else {
            // A touch that is not connected to a previous point gets a burst of ten faster, larger
            // flakes.
            repeat(10) {
                spawnTouchSnow(nx, ny, trail = false)
            }
        }
        lastTouchX = nx
        lastTouchY = ny
    }

    /**
     * Forgets the last point, so the next onTouch emits a burst rather than drawing a line from a
     * stale position.
     */
    fun clearTouchTrail() {
        lastTouchX = null
        lastTouchY = null
    }

    fun scatterSnow(strength: Float) {
        // Keeps the stronger of the current and new gust, with the new one clamped to 0.2..1; the
        // unclamped strength still scales the offsets below.
        gust = max(gust, strength.coerceIn(0.2f, 1f))
        repeat(75) {
            // Picks 75 random particles, possibly the same one twice; with an empty list
            // nextInt(1) yields 0, getOrNull returns null and that pick is skipped.
            val particle = snow.getOrNull(Random.nextInt(snow.size.coerceAtLeast(1))) ?: return@repeat
            particle.x += (Random.nextFloat() * 0.4f - 0.2f) * strength
            particle.y += Random.nextFloat() * 0.38f - 0.18f
            particle.vx += (Random.nextFloat() * 1.1f - 0.55f) * strength
            // Throws the particle upward at 0.10 to 0.46 units/s and reassigns its layer, so
            // flakes visibly swap depth.
            particle.vy = 0.10f + Random.nextFloat() * 0.36f
            particle.front = Random.nextBoolean()
        }
    }

    private fun refreshSettings(now: Long) {
        // Settings are reread only when more than 500 ms of nanoTime have passed since the last
        // read.
        if (now - lastSettingsRead > 500_000_000L) {
            settings = WallpaperSettings.read(context)
            lastSettingsRead = now
        }
    }

    /**
     * Grows or trims from the end of the list until its size equals settings.particleCount;
     * existing particles keep their state.
     */
    private fun ensureSnow() {
        while (snow.size < settings.particleCount) {
            snow.add(createSnowParticle())
        }
        while (snow.size > settings.particleCount) {
            snow.removeAt(snow.lastIndex)
        }
    }

    private fun updateSnow(dt: Float) {
        // A slow sine sway of ±0.035 plus a steady push; for example, windStrength 0.5 adds 0.06
        // to the right.
        val wavingWind = sin(windPhase) * 0.035f + settings.windStrength * 0.12f
        // A gust of 1 adds a fast-wobbling 0.27 to 0.43, and this fades as gust decays.
        val gustPulse = gust * (sin(elapsed * 8f) * 0.08f + 0.35f)
        val wind = wavingWind + gustPulse
        // Gust decays by 0.40 per second, so a full gust of 1 is gone after 2.5 s.
        gust = (gust - dt * 0.40f).coerceAtLeast(0f)

        for (particle in snow) {
            particle.swing += particle.swingSpeed * dt
            // Depth scales the wind, so nearer particles (higher depth) are pushed harder, like
            // parallax.
            particle.x += (particle.depth * wind + sin(particle.swing) * particle.drift + particle.vx) * dt
            // Fall speed rises with depth: depth 0.25 falls at 0.745 times fallSpeed, and depth
            // 1.2 falls at 1.524 times.
            particle.y -= settings.fallSpeed * dt * (particle.depth * 0.82f + 0.54f)
            particle.y += particle.vy * dt
            // Horizontal kick from scatterSnow is damped by a fixed factor each frame, independent
            // of dt.
            particle.vx *= 0.992f
            // Upward velocity drains at 0.22 per second and is floored at -0.08, so a scattered
            // flake rises, then settles back into the normal fall.
            particle.vy = (particle.vy - dt * 0.22f).coerceAtLeast(-0.08f)

            // Wraps horizontally just past the screen edges at ±1.12, so flakes vanish before
            // jumping sides.
            if (particle.x < -1.12f) particle.x = 1.12f
            if (particle.x > 1.12f) particle.x = -1.12f
            // Below the bottom respawns at the top; pushed above the top by a scatter, it respawns
            // near the bottom.
            if (particle.y < -1.10f) reset(particle, fromTop = true)
            else if (particle.y > 1.18f) reset(particle, fromTop = false)
        }
    }

    private fun updateTouchSnow(dt: Float) {
        // Removal goes through the iterator, because removing from the list inside a for loop
        // would throw ConcurrentModificationException.
        val iterator = touchSnow.iterator()
        while (iterator.hasNext()) {
            val flake = iterator.next()
            flake.age += dt
            flake.x += flake.vx * dt
            flake.y += flake.vy * dt
            // Touch flakes feel a gentle gravity of 0.08 units/s².
            flake.vy -= dt * 0.08f
            if (flake.age > flake.life) {
                iterator.remove()
            }
        }
    }

    private fun spawnTouchSnow(x: Float, y: Float, trail: Boolean) {
        // Caps the list at 150 by dropping the oldest flake before adding a new one.
        if (touchSnow.size >= 150) {
            touchSnow.removeAt(0)
        }
        val angle = Random.nextFloat() * TAU
        val speed = if (trail) 0.025f + Random.nextFloat() * 0.12f else 0.060f + Random.nextFloat() * 0.24f
        val originX = x + Random.nextFloat() * 0.024f - 0.012f
        val originY = y + Random.nextFloat() * 0.024f - 0.012f
        val vx = cos(angle) * speed
        // The extra +0.04 gives every touch flake a slight upward lift on top of its random
        // direction.
        val vy = sin(angle) * speed + 0.04f
        val size = if (trail) 0.008f + Random.nextFloat() * 0.020f else 0.012f + Random.nextFloat() * 0.032f
        val life = if (trail) 1.00f + Random.nextFloat() else 0.80f + Random.nextFloat() * 0.80f
        touchSnow.add(TouchSnow(originX, originY, vx, vy, size, 0f, life, Random.nextFloat() * TAU))
    }

    private fun drawSnow(front: Boolean) {
        for (particle in snow) {
            if (particle.front == front) {
                drawSnowParticle(particle)
            }
        }
    }

    private fun drawSnowParticle(particle: SnowParticle) {
        val color = tintFor(settings.snowColor, elapsed + particle.twinkle)
        // Dividing the x half-size by the aspect ratio keeps the disc round: on a 1080x1920
        // screen, aspect 0.5625 turns a radius of 0.01 into halfX 0.0178.
        val aspect = width / height.toFloat()
        // Twinkle scales size between 0.56 and 1.0, each particle at its own speed and phase.
        val twinkle = 0.78f + 0.22f * sin(elapsed * particle.twinkleSpeed + particle.twinkle)
        val radius = particle.size * (0.78f + particle.depth * 0.72f) * twinkle
        val alpha = particle.alpha * (0.45f + particle.depth * 0.50f)
        val halfX = radius / aspect
        drawCircle(
            particle.x - halfX,
            particle.y - radius,
            particle.x + halfX,
            particle.y + radius,
            floatArrayOf(color[0], color[1], color[2], alpha)
        )
    }

    private fun drawTouchSnow() {
        for (flake in touchSnow) {
            // lifeT runs from 0 to 1 over the flake's life; size shrinks from 1.85x to 0.75x and
            // alpha falls as fade squared, from 0.86 to 0.
            val lifeT = (flake.age / flake.life).coerceIn(0f, 1f)
            val fade = 1f - lifeT
            val color = tintFor(settings.snowColor, elapsed + flake.twinkle)
            val aspect = width / height.toFloat()
            val size = flake.size * (0.75f + fade * 1.10f)
            val halfX = size / aspect
            drawCircle(
                flake.x - halfX,
                flake.y - size,
                flake.x + halfX,
                flake.y + size,
                floatArrayOf(color[0], color[1], color[2], fade * fade * 0.86f)
            )
        }
    }

    private fun drawTexture(texture: Int, x0: Float, y0: Float, x1: Float, y1: Float, tint: FloatArray) {
        GLES20.glUseProgram(texturedProgram)
        // Vertex order is bottom-left, bottom-right, top-left, top-right, as GL_TRIANGLE_STRIP
        // needs; v = 1 at the bottom flips the texture to image orientation.
        putQuad(x0, y0, x1, y0, x0, y1, x1, y1)
        bindQuad(texturedProgram)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // Uniform locations are looked up by name on every draw call.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(texturedProgram, "uTexture"), 0)
        GLES20.glUniform4f(GLES20.glGetUniformLocation(texturedProgram, "uTint"), tint[0], tint[1], tint[2], tint[3])
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun drawCircle(x0: Float, y0: Float, x1: Float, y1: Float, color: FloatArray) {
        GLES20.glUseProgram(circleProgram)
        putQuad(x0, y0, x1, y0, x0, y1, x1, y1)
        bindQuad(circleProgram)
        GLES20.glUniform4f(GLES20.glGetUniformLocation(circleProgram, "uColor"), color[0], color[1], color[2], color[3])
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun putQuad(x0: Float, y0: Float, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float) {
        quadBuffer.clear()
        quadBuffer.put(
            floatArrayOf(
                x0, y0, 0f, 1f,
                x1, y1, 1f, 1f,
                x2, y2, 0f, 0f,
                x3, y3, 1f, 0f
            )
        )
        // Rewinds the buffer so bindQuad reads from the first vertex.
        quadBuffer.position(0)
    }

    /**
     * Both attributes share a 16-byte stride; setting the FloatBuffer position to 2 floats gives
     * aTexCoord its 8-byte offset into each vertex.
     */
    private fun bindQuad(program: Int) {
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        quadBuffer.position(0)
        GLES20.glEnableVertexAttribArray(position)
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quadBuffer)
        quadBuffer.position(2)
        GLES20.glEnableVertexAttribArray(texCoord)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quadBuffer)
    }

    /**
     * Spawns anywhere across a slightly oversized area; front is true for about 52% of particles.
     */
    private fun createSnowParticle(): SnowParticle {
        return SnowParticle(
            x = -1.08f + Random.nextFloat() * 2.16f,
            y = -1.05f + Random.nextFloat() * 2.20f,
            vx = -0.015f + Random.nextFloat() * 0.030f,
            vy = -0.010f + Random.nextFloat() * 0.020f,
            size = 0.0045f + Random.nextFloat() * 0.018f,
            drift = 0.012f + Random.nextFloat() * 0.052f,
            swing = Random.nextFloat() * TAU,
            swingSpeed = 0.7f + Random.nextFloat() * 2.2f,
            alpha = 0.36f + Random.nextFloat() * 0.50f,
            depth = 0.25f + Random.nextFloat() * 0.95f,
            front = Random.nextFloat() > 0.48f,
            twinkle = Random.nextFloat() * TAU,
            twinkleSpeed = 0.8f + Random.nextFloat() * 2.6f
        )
    }

    /**
     * Reuses the particle object instead of allocating; its ranges must stay in step with
     * createSnowParticle apart from the y spawn band.
     */
    private fun reset(particle: SnowParticle, fromTop: Boolean) {
        particle.x = -1.08f + Random.nextFloat() * 2.16f
        particle.y = if (fromTop) 1.05f + Random.nextFloat() * 0.28f else -1.02f + Random.nextFloat() * 0.22f
        particle.vx = -0.015f + Random.nextFloat() * 0.030f
        particle.vy = -0.010f + Random.nextFloat() * 0.020f
        particle.size = 0.0045f + Random.nextFloat() * 0.018f
        particle.drift = 0.012f + Random.nextFloat() * 0.052f
        particle.swing = Random.nextFloat() * TAU
        particle.swingSpeed = 0.7f + Random.nextFloat() * 2.2f
        particle.alpha = 0.36f + Random.nextFloat() * 0.50f
        particle.depth = 0.25f + Random.nextFloat() * 0.95f
        particle.front = Random.nextFloat() > 0.48f
        particle.twinkle = Random.nextFloat() * TAU
        particle.twinkleSpeed = 0.8f + Random.nextFloat() * 2.6f
    }

    /**
     * Fixed choices return their rgb array directly; rainbow cycles each channel on its own sine,
     * red 0.44..1, green 0.52..1 and blue 0.60..1, offset per particle by twinkle.
     */
    private fun tintFor(choice: SnowColorChoice, phase: Float): FloatArray {
        if (choice != SnowColorChoice.RAINBOW) {
            return choice.rgb
        }
        return floatArrayOf(
            0.72f + 0.28f * sin(phase * 0.8f),
            0.76f + 0.24f * sin(phase * 1.0f + 2.1f),
            0.80f + 0.20f * sin(phase * 1.2f + 4.2f)
        )
    }

    /**
     * Compiles both stages and links them into a program whose handle is stored for glUseProgram.
     */
    private fun createProgram(vertex: String, fragment: String): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment)
        return GLES20.glCreateProgram().also { program ->
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)
        }
    }

    private fun compileShader(type: Int, source: String): Int {
        return GLES20.glCreateShader(type).also { shader ->
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
        }
    }

    /**
     * Mutable per-particle state; depth drives speed, size and opacity, and front chooses the draw
     * layer.
     */
    data class SnowParticle(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        var size: Float,
        var drift: Float,
        var swing: Float,
        var swingSpeed: Float,
        var alpha: Float,
        var depth: Float,
        var front: Boolean,
        var twinkle: Float,
        var twinkleSpeed: Float
    )

    /**
     * age and life are in seconds; a flake is removed once age exceeds life.
     */
    data class TouchSnow(
        var x: Float,
        var y: Float,
        var vx: Float,
        var vy: Float,
        var size: Float,
        var age: Float,
        var life: Float,
        var twinkle: Float
    )

    companion object {
        private const val TAU = (PI * 2.0).toFloat()

        /**
         * Passes positions through unchanged, since all geometry is already in normalized device
         * coordinates.
         */
        private const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                vTexCoord = aTexCoord;
                gl_Position = vec4(aPosition, 0.0, 1.0);
            }
        """

        /**
         * Multiplies texture color by the tint; the background passes white with full alpha,
         * leaving it unchanged.
         */
        private const val TEXTURE_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform vec4 uTint;
            varying vec2 vTexCoord;
            void main() {
                vec4 tex = texture2D(uTexture, vTexCoord);
                gl_FragColor = vec4(tex.rgb * uTint.rgb, tex.a * uTint.a);
            }
        """

        /**
         * Maps the quad to -1..1 and fades by distance from the center: at d = 0.5 the core is
         * about 0.58 and the halo 0.225, so alpha is 0.58 times uColor.a, reaching zero at the
         * quad's inscribed circle.
         */
        private const val CIRCLE_SHADER = """
            precision mediump float;
            uniform vec4 uColor;
            varying vec2 vTexCoord;
            void main() {
                vec2 p = vTexCoord * 2.0 - 1.0;
                float d = length(p);
                float core = smoothstep(1.0, 0.10, d);
                float halo = smoothstep(1.0, 0.0, d) * 0.45;
                float alpha = max(core, halo) * uColor.a;
                gl_FragColor = vec4(uColor.rgb, alpha);
            }
        """
    }
}
