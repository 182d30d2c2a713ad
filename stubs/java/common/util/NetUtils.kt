// Stand-in for the network helper: reads the active network from ConnectivityManager.
package common.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context == null) return false
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected ?: false
    }
}
