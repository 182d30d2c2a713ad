// Stand-in for the maker's ad SDK scene-ad module, which is also its interstitial slot. It takes the
// "ad_config" A/B value it is handed, and hands that config to loadCallback when its ads are loaded.
// The networks can't be reached: load only counts the requests; the network's answer is the callback
// the app handed over.
package adsdk.scene

import adsdk.AdCallback
import adsdk.AdConfig
import adsdk.abtest.StatsUtils
import adsdk.interstitial.AdDialog
import adsdk.loader.item.MaxAd
import android.app.Activity
import android.content.Context
import android.os.Bundle

class SceneAdModule : StatsUtils.ConfigListener {
    var initialized = false
    var sceneType = 0
    var sceneId = 0
    var context: Context? = null
    var configValue: String? = null
    var config = AdConfig()
    var loadCallback: ((AdConfig) -> Unit)? = null
    var eventCallback: ((Bundle) -> Unit)? = null

    var enabled = false
    var canLoad = true
    val adId = 1
    var dialog: AdDialog? = null
    var maxAd: MaxAd? = null
    var activity: Activity? = null
    var callback: AdCallback? = null
    var slotAd: Any? = null
    var loads = 0

    override fun onConfig(value: String) {
        configValue = value
    }

    fun initConfig() {
        config = AdConfig.parse(configValue)
    }

    fun initScenes() {
        enabled = true
    }

    fun loadAds() {
        loadCallback?.invoke(config)
    }

    fun load() {
        loads++
    }

    fun setAd(ad: Any?) {
        slotAd = ad
    }
}
