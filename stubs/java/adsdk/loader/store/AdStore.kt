// Stand-in for the maker's ad SDK store of shown ads and granted rewards.
package adsdk.loader.store

class AdStore {
    val shown = ArrayList<Int>()
    val rewarded = ArrayList<Int>()

    fun markShown(adId: Int) {
        shown.add(adId)
    }

    fun markRewarded(rewardId: Int) {
        rewarded.add(rewardId)
    }
}
