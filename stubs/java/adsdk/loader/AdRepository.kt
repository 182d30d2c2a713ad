// Stand-in for the maker's ad SDK repository of loaded ads. No ad network can be reached: an ad id
// holds an item only once one is put into `ads`.
package adsdk.loader

import adsdk.loader.item.AdItem
import adsdk.loader.store.AdStore

class AdRepository private constructor() {
    val ads = HashMap<Int, AdItem>()
    val preloads = ArrayList<Int>()
    val store = AdStore()
    var lastId = 0

    fun getAd(adId: Int): AdItem? = ads[adId]

    /** The ad object of a ready item, or null. */
    fun getLoadedAd(adId: Int): Any? = ads[adId]?.takeIf { it.isReady }?.getAd()

    fun preload(adId: Int) {
        preloads.add(adId)
    }

    companion object {
        private val repository = AdRepository()
        fun getInstance() = repository
    }
}
