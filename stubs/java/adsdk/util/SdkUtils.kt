// Stand-in for the maker's ad SDK utilities: a debug switch and reading a file the SDK saved in the
// app's files folder.
package adsdk.util

import adsdk.StatsReporter
import java.io.File

object SdkUtils {
    var debugEnabled = false

    fun setDebug(debug: Boolean) {
        debugEnabled = debug
    }

    fun readFile(name: String): String? =
        File(StatsReporter.context!!.filesDir, name).takeIf { it.exists() }?.readText()
}
