// Stand-in for the maker's ad SDK app-open ad manager. The networks can't be reached: load only
// counts the requests; the network's answer is the callback the app handed over.
package adsdk.appopen

import adsdk.AdCallback
import android.app.Activity

class AppOpenManager private constructor() {
    var isEnabled = true
    var canShow = true
    var isPlayerEnabled = false
    var isPlayer = false
    val adId = 2
    var activity: Activity? = null
    var callback: AdCallback? = null
    var loads = 0

    fun load() {
        loads++
    }

    companion object {
        private val manager = AppOpenManager()
        fun getInstance() = manager
    }
}
