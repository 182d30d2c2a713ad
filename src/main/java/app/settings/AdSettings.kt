/*
 * Each property reads or writes its preference key on every access and falls back to the given
 * default when nothing is stored, so values outlive both this object and the process. Three values
 * are private and are reached only through get and set function pairs. Events has a single
 * function that writes strings under keys built from an id.
 */
package app.settings

import app.prefs.PrefsDelegate

/**
 * The app's stored settings and flags, each kept in the app's preferences through PrefsDelegate.
 */
object AdSettings {

    var unityLaunched: Boolean by PrefsDelegate("unity_launched", false)

    var restartPending: Boolean by PrefsDelegate("restart_pending", false)

    var isAdDisabled: Boolean by PrefsDelegate("ad_disabled", false)

    var userType: Int by PrefsDelegate("user_type", 0)

    private var sdkInitializedValue: Boolean by PrefsDelegate("sdk_initialized", false)

    private var lastVersionCodeValue: Int by PrefsDelegate("last_version_code", 0)

    private var firstLaunchTimeValue: Long by PrefsDelegate("first_launch_time", 0L)

    fun getSdkInitialized() = sdkInitializedValue

    fun setSdkInitialized(initialized: Boolean) {
        sdkInitializedValue = initialized
    }

    fun getLastVersionCode() = lastVersionCodeValue

    fun setLastVersionCode(versionCode: Int) {
        lastVersionCodeValue = versionCode
    }

    fun getFirstLaunchTime() = firstLaunchTimeValue

    fun setFirstLaunchTime(time: Long) {
        firstLaunchTimeValue = time
    }

    fun getEvents() = Events

    object Events {
        /**
         * Stores the data of A/B event id under "key_event_data<id>", where
         * UnityEventHandler.GetABDataByIdBridge reads it.
         */
        fun record(id: Int, data: String) {
            // A local delegated property: assigning it stores data under the per-id key, and the
            // variable itself is then dropped.
            var eventData: String by PrefsDelegate("key_event_data$id", "")
            eventData = data
        }
    }
}
