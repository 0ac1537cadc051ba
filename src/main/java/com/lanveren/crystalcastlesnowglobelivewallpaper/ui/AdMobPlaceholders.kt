package com.lanveren.crystalcastlesnowglobelivewallpaper.ui

import android.app.Activity
import android.view.ViewGroup

/**
 * Future AdMob bridge points. All methods are intentionally empty for now.
 */
object AdMobPlaceholders {
    /**
     * MainActivity calls this in onCreate before any views are built.
     */
    fun prepareForFutureIntegration(activity: Activity) {
        // Future: initialize AdMob here.
    }

    /**
     * MainActivity passes its header layout here, not bannerContainer.
     */
    fun attachFutureBanner(container: ViewGroup) {
        // Future: add AdMob Banner view here.
    }

    fun showFutureInterstitial(activity: Activity) {
        // Future: load and show an Interstitial here.
    }

    fun prepareFutureAppOpenAd(activity: Activity) {
        // Future: load AppOpenAd here.
    }
}
