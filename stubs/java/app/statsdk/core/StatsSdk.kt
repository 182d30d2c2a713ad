// Stand-in for the stats SDK's entry point: holds the context and config it was started with.
package app.statsdk.core

import android.content.Context

object StatsSdk {
    var context: Context? = null
    var config: StatsConfig? = null
    var initialized = false

    @JvmStatic
    fun init(context: Context, config: StatsConfig) {
        this.context = context
        this.config = config
        initialized = true
    }
}
