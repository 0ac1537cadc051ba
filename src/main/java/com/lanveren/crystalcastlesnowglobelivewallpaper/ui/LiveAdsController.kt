package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.lanveren.remoteconfig.RemoteAdsConfig
import com.startapp.sdk.ads.banner.Banner
import com.startapp.sdk.adsbase.Ad
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener

/**
 * Shows the ad network's banner and interstitial as the remote ads config allows.
 */
class LiveAdsController(private val activity: Activity) {

    private var config: RemoteAdsConfig? = null
    private var banner: Banner? = null

    /**
     * The banner is added to the container once and kept across later configs.
     */
    fun applyConfig(config: RemoteAdsConfig, bannerContainer: FrameLayout) {
        this.config = config
        if (!config.showBanner) {
            bannerContainer.visibility = View.GONE
            return
        }
        if (banner == null) {
            banner = Banner(activity).also {
                bannerContainer.addView(it, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            }
        }
        bannerContainer.visibility = View.VISIBLE
    }

    /**
     * Runs next exactly once: when the interstitial is closed or could not be shown, or at once
     * when no config has arrived or interstitials are off.
     */
    fun showInterstitialThen(next: () -> Unit) {
        if (config?.showInterstitial != true) {
            next()
            return
        }
        var done = false
        val finish = {
            if (!done) {
                done = true
                next()
            }
        }
        StartAppAd(activity).showAd(object : AdDisplayListener {
            override fun adHidden(ad: Ad?) = finish()
            override fun adDisplayed(ad: Ad?) {}
            override fun adClicked(ad: Ad?) {}
            override fun adNotDisplayed(ad: Ad?) = finish()
        })
    }

    fun destroy() {
        banner?.let { (it.parent as? ViewGroup)?.removeView(it) }
        banner = null
    }
}
