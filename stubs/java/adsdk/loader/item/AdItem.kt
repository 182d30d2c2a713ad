// Stand-in for the maker's ad SDK loaded-ad item: the network's type code and its ad object.
package adsdk.loader.item

class AdItem(val type: Int, private val ad: Any?, var isReady: Boolean = true) {
    var used = false
    var shown = false
    var released = false

    fun getAd() = ad

    fun markUsed() {
        used = true
    }

    fun markShown() {
        shown = true
    }

    fun release() {
        released = true
    }
}
