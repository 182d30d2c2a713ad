// Stand-in for the device info helper: app version, attribution channel, country, device id
// and network type, each read from the device or the other stand-ins.
package common.basic.utils.device

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import app.adsdk.device.DeviceIds
import com.cs.bd.teldevex.TeldeVexApi

object DeviceUtils {
    /** The package's versionName, or "" if it has none or the lookup fails. */
    @JvmStatic
    fun getAppVersionNumber(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }

    @JvmStatic
    fun getChannel(context: Context): String = TeldeVexApi.getTeldeVexBean(context).teldeVex

    /** Country of the context's first configured locale, e.g. "US". */
    @JvmStatic
    fun getCountry(context: Context): String {
        val locales = context.resources.configuration.locales
        return if (locales.isEmpty) "" else locales.get(0).country
    }

    @JvmStatic
    fun getDid(context: Context): String = DeviceIds.getDeviceId(context)

    /** "wifi", "mobile", "other" for any other connected network, or "none". */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun getNetType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = cm?.activeNetworkInfo
        if (info == null || !info.isConnected) return "none"
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> "other"
        }
    }
}
