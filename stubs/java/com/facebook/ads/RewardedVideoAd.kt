// Stand-in for Meta Audience Network's rewarded video ad: holds its placement and whether it
// was destroyed.
package com.facebook.ads

import android.content.Context

class RewardedVideoAd(val context: Context, val placementId: String) {
    var destroyed = false

    /**
     * Only sets a flag; releases nothing.
     */
    fun destroy() { destroyed = true }
}
