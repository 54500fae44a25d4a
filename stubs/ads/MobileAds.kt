/*
 * Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the served SDK with
 * this API does not resolve, and there is no ad server here. Only the members that the app calls;
 * see interstitial/InterstitialAd.kt for the loads, which all answer no fill.
 */
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

/**
 * Unlike the real LoadAdError, this carries no domain or cause.
 */
class LoadAdError(val code: Int, val message: String)

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
