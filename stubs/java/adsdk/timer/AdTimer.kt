// Stand-in for the maker's ad SDK timer, which hands the ad config to its listener on each tick;
// start only marks it running.
package adsdk.timer

import adsdk.AdConfig

class AdTimer private constructor() {
    var listener: ((AdConfig) -> Unit)? = null
    var started = false

    fun start() {
        started = true
    }

    companion object {
        private val timer = AdTimer()
        fun getInstance() = timer
    }
}
