// Stand-in for the ad SDK's debug log switch.
package app.adsdk.core.debug.log

object DebugLog {
    var logging = false

    @JvmStatic
    fun setEnabled(enabled: Boolean) { logging = enabled }
}
