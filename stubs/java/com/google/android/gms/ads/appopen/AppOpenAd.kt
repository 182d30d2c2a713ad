// Stand-in for the Google Mobile Ads app-open ad: records the activity it was shown on.
package com.google.android.gms.ads.appopen

import android.app.Activity

class AppOpenAd {
    var shownOn: Activity? = null

    /**
     * Only records the activity; shows nothing.
     */
    fun show(activity: Activity?) { shownOn = activity }
}
