// Stand-in for the maker's ad SDK core state: whether the core was initialised, its context and the
// registered ad modules by name.
package adsdk

import adsdk.scene.SceneAdModule
import android.content.Context

object StatsReporter {
    var initialized = false
    var context: Context? = null
    val modules = HashMap<String, SceneAdModule>()
}
