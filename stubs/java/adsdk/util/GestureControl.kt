// Stand-in for the maker's ad SDK gesture control: the context, listener and action it was given,
// and whether it is paused.
package adsdk.util

import android.content.Context
import android.view.GestureDetector

class GestureControl private constructor() {
    var context: Context? = null
    var isSurfaceView = false
    var gestureListener: GestureDetector.OnGestureListener? = null
    var action: Action? = null
    var paused = false

    fun pause() {
        paused = true
    }

    interface Action

    companion object {
        private val control = GestureControl()
        fun getInstance() = control
    }
}
