package com.lanveren.remoteconfig

/**
 * The ads config as the server sends it: whether the banner and the interstitial show.
 */
data class RemoteAdsConfig(
    val showBanner: Boolean,
    val showInterstitial: Boolean
)
