// Stand-in for the maker's ad SDK module registry: ad modules by position, and the trackers that
// hold their entries.
package adsdk.module

import adsdk.module.impl.AdTrackerImpl
import android.os.Handler
import android.os.Looper

class ModuleManager private constructor() {
    val registry = Registry()
    val tracker = AdTrackerImpl()

    fun register(position: Int, module: Module) {
        registry.modules[position] = module
        tracker.add(position)
        module.tracker.add(module.config.moduleId)
    }

    class Registry {
        val modules = HashMap<Int, Module>()
    }

    companion object {
        private val manager = ModuleManager()
        fun getInstance() = manager
    }
}

class Module(moduleId: Int) {
    val config = Config(moduleId)
    val tracker = AdTrackerImpl()
    val handler = Handler(Looper.getMainLooper())
    val cache = HashMap<Int, Any>()
    var released = false

    fun release() {
        released = true
    }

    class Config(val moduleId: Int)
}
