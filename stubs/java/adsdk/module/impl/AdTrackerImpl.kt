// Stand-in for the maker's ad SDK tracker: the ids it tracks.
package adsdk.module.impl

class AdTrackerImpl {
    val entries = HashSet<Int>()

    fun add(id: Int) {
        entries.add(id)
    }

    fun remove(id: Int) {
        entries.remove(id)
    }
}
