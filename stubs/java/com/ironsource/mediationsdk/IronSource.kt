// Stand-in for the IronSource mediation SDK: lifecycle state and an interstitial that is
// ready only once a test sets it.
package com.ironsource.mediationsdk

import android.content.Context

object IronSource {
    var paused = false
    /** Nothing is loaded until this is set; a show uses the ad up. */
    var interstitialReady = false
    var interstitialShows = 0

    @JvmStatic
    fun onPause(context: Context?) { paused = true }

    @JvmStatic
    fun onResume(context: Context?) { paused = false }

    @JvmStatic
    fun isInterstitialReady(): Boolean = interstitialReady

    @JvmStatic
    fun showInterstitial() {
        // Shows nothing; only counts the call and marks the ad used.
        interstitialShows++
        interstitialReady = false
    }
}
