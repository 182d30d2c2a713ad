// Stand-in for the OkSpin SDK: keeps the app key and listener, and opens an interactive
// placement only when a test has marked it ready.
package com.spin.ok.gp

import com.spin.ok.gp.utils.Error
import java.util.concurrent.CopyOnWriteArrayList

object OkSpin {
    var spinListener: SpinListener? = null
    var appKey: String? = null
    var initialized = false
    /** Placements that count as ready; empty until a test adds one. */
    val readyPlacements: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val openedPlacements = CopyOnWriteArrayList<String>()

    @JvmStatic
    fun setListener(listener: SpinListener) { spinListener = listener }

    @JvmStatic
    fun isInit(): Boolean = initialized

    /**
     * Unlike the real SDK, this stub makes no network request and reports success at once, on the
     * calling thread, so only a listener set beforehand gets onInitSuccess.
     */
    @JvmStatic
    fun initSDK(appKey: String) {
        this.appKey = appKey
        initialized = true
        spinListener?.onInitSuccess()
    }

    @JvmStatic
    fun isInteractiveReady(placement: String): Boolean = placement in readyPlacements

    /**
     * Unlike the real SDK, this stub shows nothing and does not check readyPlacements; it only
     * records the placement and calls onInteractiveOpen.
     */
    @JvmStatic
    fun openInteractive(placement: String) {
        openedPlacements.add(placement)
        spinListener?.onInteractiveOpen(placement)
    }

    interface SpinListener {
        fun onInitSuccess()
        fun onInitFailed(error: Error?)
        fun onOfferWallOpen(placementId: String)
        fun onOfferWallOpenFailed(placement: String?, error: Error?)
        fun onOfferWallClose(placementId: String)
        fun onInteractiveOpen(placement: String)
        fun onInteractiveOpenFailed(placement: String?, error: Error?)
        fun onInteractiveClose(placement: String)
        fun onIconReady(placement: String)
        fun onIconShowFailed(placement: String?, error: Error?)
        fun onIconClick(placement: String)
        fun onIconLoadFailed(placement: String?, error: Error?)
        fun onGSpaceOpen(placementId: String)
        fun onGSpaceOpenFailed(placement: String?, error: Error?)
        fun onGSpaceClose(placementId: String)
        fun onUserInteraction(placementId: String, interaction: String)
    }
}
