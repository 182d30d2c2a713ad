// Stand-in for the maker's ad SDK rewarded-video session. The networks can't be reached: close()
// drops the ad and counts a new load request, and the session holds an ad only once `loaded` is set.
// It registers its module with ModuleManager and its reward config listener with StatsUtils.
package adsdk.reward

import adsdk.abtest.StatsUtils
import adsdk.module.Module
import adsdk.module.ModuleManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.facebook.ads.RewardedVideoAd

class AdSession(val context: Context) {
    var adListener: Listener? = null
    var rewardCallback: ((Bundle) -> Unit)? = null
    val handler = Handler(Looper.getMainLooper())
    var rewardedVideoAd: RewardedVideoAd? = null
    val position = 1
    val configListener = StatsUtils.ConfigListener { }
    var loaded = false
    var loadRequests = 0
    var shows = 0

    init {
        StatsUtils.getInstance(context).requestConfig(772, "reward_virtual_id", configListener)
        ModuleManager.getInstance().register(position, Module(position * 100))
        initialized = true
    }

    fun isLoaded() = loaded

    fun show(): Boolean {
        if (!loaded) return false
        loaded = false
        shows++
        return true
    }

    fun close() {
        loaded = false
        loadRequests++
    }

    interface Listener {
        fun onAdOpened()
        fun onAdHidden()
        fun onLoadFailed()
        fun onAdClose()
        fun onAdRewarded()
        fun onAdIdle()
        fun onLoadFinished(visible: Boolean)
    }

    companion object {
        var instance: AdSession? = null
        var initialized = false
    }
}
