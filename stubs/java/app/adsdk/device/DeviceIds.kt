// Stand-in for the ad SDK's device identity: the Android id for the device, and a random user
// id created once and kept in SharedPreferences.
package app.adsdk.device

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceIds {
    private const val PREFS = "device_ids"
    private const val KEY_USER_ID = "user_id"

    @JvmStatic
    @Synchronized
    fun getUserId(context: Context): String {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_USER_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_USER_ID, id).apply()
        return id
    }

    /** Settings.Secure.ANDROID_ID, or "" when the device has none. */
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
