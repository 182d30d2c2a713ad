// Stand-in for the advertising id helper: the id service is not available, so it answers with
// a settable value that is empty by default.
package common.sdk.tools

import android.content.Context

object GoogleAdIdHelper {
    var adId: String = ""

    @JvmStatic
    fun getGoogleAdID(context: Context): String = adId
}
