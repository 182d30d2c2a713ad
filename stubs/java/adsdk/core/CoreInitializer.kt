// Stand-in for the maker's ad SDK initialiser: init is what marks the SDK core ready.
package adsdk.core

import adsdk.StatsReporter
import android.content.Context

class CoreInitializer private constructor() {
    fun init(context: Context) {
        StatsReporter.context = context.applicationContext ?: context
        StatsReporter.initialized = true
    }

    companion object {
        private val initializer = CoreInitializer()
        fun getInstance() = initializer
    }
}
