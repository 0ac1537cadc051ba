/*
 * Shows the launcher screen: a full-screen background image, a live snow-globe preview over it, a
 * translucent header with buttons for previewing, applying and configuring the wallpaper, and a
 * hidden bottom banner container. On each resume it restarts the preview and fetches remote ad
 * config, which LiveAdsController applies to that banner container; pause and destroy release the
 * preview and the controller. A window-insets listener keeps the header and banner clear of the
 * system bars.
 */
package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.lanveren.crystalcastlesnowglobelivewallpaper.R
import com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper.SnowGlobePreviewView
import com.lanveren.crystalcastlesnowglobelivewallpaper.wallpaper.SnowGlobeWallpaperService
import com.lanveren.remoteconfig.RemoteAdsConfigClient

class MainActivity : Activity() {

    private lateinit var previewView: SnowGlobePreviewView
    private lateinit var bannerContainer: FrameLayout
    /**
     * Created in onCreate before any button can use it and destroyed in onDestroy.
     */
    private lateinit var liveAdsController: LiveAdsController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AdMobPlaceholders.prepareForFutureIntegration(this)
        liveAdsController = LiveAdsController(this)

        val root = FrameLayout(this)

        val background = ImageView(this).apply {
            setImageResource(R.drawable.bg_crystal_castle_globe)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // Children added later draw on top, so the preview covers the background.
        root.addView(background, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        previewView = SnowGlobePreviewView(this)
        root.addView(previewView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val header = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(28, 42, 28, 22)
            // Translucent black behind the buttons keeps them legible over the preview.
            setBackgroundColor(0x55000000)
        }

        header.addView(UiFactory.title(this, getString(R.string.app_name)))

        val previewBtn = UiFactory.primaryButton(this, "Open Live Wallpaper Preview")
        previewBtn.setOnClickListener { openWallpaperPreview() }
        header.addView(previewBtn, UiFactory.section())

        val setBtn = UiFactory.primaryButton(this, "Set Live Wallpaper")
        setBtn.setOnClickListener { setLiveWallpaper() }
        header.addView(setBtn, UiFactory.section())

        val settingsBtn = UiFactory.primaryButton(this, "Settings")
        settingsBtn.setOnClickListener {
            // SettingsActivity is started from the callback passed to the controller, not
            // directly.
            liveAdsController.showInterstitialThen {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
        header.addView(settingsBtn, UiFactory.section())

        // Future AdMob banner location.
        AdMobPlaceholders.attachFutureBanner(header)

        root.addView(
            header,
            FrameLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT,
                Gravity.TOP
            )
        )

        // Starts hidden; refreshRemoteAdsStatus either hands it to the controller or keeps it
        // gone.
        bannerContainer = FrameLayout(this).apply {
            visibility = FrameLayout.GONE
            // toInt is needed because 0xCC000000 exceeds Int's range as a literal and is typed
            // Long.
            setBackgroundColor(0xCC000000.toInt())
        }
        root.addView(
            bannerContainer,
            FrameLayout.LayoutParams(
                MATCH_PARENT,
                WRAP_CONTENT,
                Gravity.BOTTOM
            )
        )

        // Pushes the header below the top system bar and lifts the banner above the bottom one;
        // with a 24px status bar the header's top padding becomes 54.
        root.setOnApplyWindowInsetsListener { _, insets ->
            val topPadding: Int
            val bottomPadding: Int

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val systemInsets = insets.getInsets(WindowInsets.Type.systemBars())
                topPadding = systemInsets.top
                bottomPadding = systemInsets.bottom
            } else {
                // Before API 30 only the deprecated per-edge getters are available.
                @Suppress("DEPRECATION")
                topPadding = insets.systemWindowInsetTop
                @Suppress("DEPRECATION")
                bottomPadding = insets.systemWindowInsetBottom
            }

            header.setPadding(28, topPadding + 30, 28, 22)
            val bannerParams = bannerContainer.layoutParams as FrameLayout.LayoutParams
            bannerParams.bottomMargin = bottomPadding
            // Reassigning layoutParams makes the new margin take effect on the next layout.
            bannerContainer.layoutParams = bannerParams
            insets
        }

        setContentView(root)
        // Asks for an insets pass now that the root is set as content, so the listener runs with
        // real values.
        root.requestApplyInsets()
    }

    override fun onResume() {
        super.onResume()
        // The preview resumes and pauses with the activity, and the remote config is fetched again
        // on every resume.
        previewView.onResume()
        refreshRemoteAdsStatus()
    }

    override fun onPause() {
        previewView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        liveAdsController.destroy()
        super.onDestroy()
    }

    private fun openWallpaperPreview() {
        openWallpaperApplyScreen(fallbackMessage = "Opening wallpaper preview")
    }

    private fun setLiveWallpaper() {
        val manager = WallpaperManager.getInstance(this)
        // Stops early when the device or policy forbids wallpaper changes, before any intent is
        // sent.
        if (!manager.isWallpaperSupported || !manager.isSetWallpaperAllowed) {
            Toast.makeText(this, "Wallpaper changes are not allowed on this device", Toast.LENGTH_LONG).show()
            return
        }

        openWallpaperApplyScreen(fallbackMessage = "Opening live wallpaper apply screen")
    }

    /**
     * Both buttons land here: it asks the system to open this app's wallpaper service directly
     * and, if starting that fails with any exception, shows the given message and opens the
     * general live wallpaper chooser instead.
     */
    private fun openWallpaperApplyScreen(fallbackMessage: String) {
        val componentName = ComponentName(this, SnowGlobeWallpaperService::class.java)
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
            putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, componentName)
        }

        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, fallbackMessage, Toast.LENGTH_SHORT).show()
            startActivity(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))
        }
    }

    private fun refreshRemoteAdsStatus() {
        // Both callbacks hop to the UI thread with runOnUiThread because they touch views.
        RemoteAdsConfigClient.fetch(
            context = this,
            onSuccess = { config ->
                runOnUiThread {
                    liveAdsController.applyConfig(config, bannerContainer)
                }
            },
            onFailure = {
                runOnUiThread {
                    // Fetch failed: keep the banner hidden.
                    bannerContainer.visibility = FrameLayout.GONE
                }
            }
        )
    }
}
