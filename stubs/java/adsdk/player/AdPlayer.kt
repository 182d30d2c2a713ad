// Stand-in for the maker's ad SDK full-screen ad player. Nothing is ready until a caller sets it;
// each show is recorded with its activity and type.
package adsdk.player

import android.app.Activity

class AdPlayer private constructor() {
    val ad = PlayerAd()
    var placement = ""
    val shows = ArrayList<Pair<Activity?, Int>>()

    fun show(activity: Activity?, type: Int) {
        shows.add(activity to type)
    }

    class PlayerAd {
        val readyPlacements = HashSet<String>()
        var ready = false

        fun isReady() = ready

        fun isReady(placement: String) = placement in readyPlacements
    }

    object Holder {
        val instance = AdPlayer()
    }
}
