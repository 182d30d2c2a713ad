// Stand-in for the jump SDK: keeps the platform, the registered entrance and the switches the
// app sets on its one instance.
package jumpsdk

import android.content.Context

class JumpSdk private constructor() {
    var jumpingEnabled = false
    var debugMode = false

    fun setJumpEnabled(enabled: Boolean) { jumpingEnabled = enabled }

    fun setDebug(debug: Boolean) { debugMode = debug }

    companion object {
        var processName: String? = null
        var platformId: String? = null
        var entranceActivities: List<Class<*>>? = null
        var entranceName: String? = null
        var entranceFlag = false
        private val instance by lazy { JumpSdk() }

        @JvmStatic
        fun initPlatform(processName: String?, platformId: String) {
            this.processName = processName
            this.platformId = platformId
        }

        @JvmStatic
        fun registerEntrance(context: Context, activities: Array<out Class<*>>, name: String, flag: Boolean) {
            entranceActivities = activities.toList()
            entranceName = name
            entranceFlag = flag
        }

        @JvmStatic
        fun getInstance(context: Context): JumpSdk = instance
    }
}
