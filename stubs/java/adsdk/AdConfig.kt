// Stand-in for the maker's ad SDK: the ad config an A/B server sends (seconds between interstitials,
// whether they are enabled, the level they start at).
package adsdk

import org.json.JSONObject

class AdConfig(var interval: Int = 90, var enabled: Boolean = true, var level: Int = 0) {
    companion object {
        fun parse(json: String?): AdConfig {
            val obj = JSONObject(json ?: "{}")
            return AdConfig(obj.optInt("interval", 90), obj.optBoolean("enabled", true), obj.optInt("level", 0))
        }
    }
}
