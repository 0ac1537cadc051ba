// Stand-in for the Start.io ad SDK's interstitial (no registry here serves the SDK). With no ad
// network behind it, every ad is reported as not displayed.
package com.startapp.sdk.adsbase

import android.content.Context
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener

class StartAppAd(context: Context) {
    fun showAd(listener: AdDisplayListener?): Boolean {
        listener?.adNotDisplayed(null)
        return false
    }
}
