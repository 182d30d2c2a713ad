// Stand-in for the stats SDK's uploader: one instance that keeps every statistic record it is
// given and counts config refreshes.
package app.statsdk.core.upload

import android.content.Context
import app.statsdk.core.StatsConfig
import app.statsdk.core.StatsSdk
import java.util.concurrent.CopyOnWriteArrayList

class StatsUploader private constructor() {

    data class Upload(val logId: Int, val functionId: Int, val record: String)

    /** Every upload, oldest first. */
    val uploads = CopyOnWriteArrayList<Upload>()
    @Volatile var refreshCount = 0
    /** The stats config as re-read by the last refresh. */
    @Volatile var refreshedConfig: StatsConfig? = null

    fun uploadStatistic(logId: Int, functionId: Int, position: String?, record: String, extra: String?) {
        uploads.add(Upload(logId, functionId, record))
    }

    @Synchronized
    fun refresh() {
        refreshCount++
        refreshedConfig = StatsSdk.config
    }

    companion object {
        private val instance by lazy { StatsUploader() }

        @JvmStatic
        fun getInstance(context: Context?): StatsUploader = instance
    }
}
