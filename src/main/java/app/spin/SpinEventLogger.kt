/*
 * Receives every OkSpin SDK callback, for init, offer wall, interactive, icon, GSpace and user
 * interaction, and does nothing with any of them.
 */
package app.spin

import com.spin.ok.gp.OkSpin
import com.spin.ok.gp.utils.Error

/**
 * An instance only satisfies the listener contract; it keeps and changes no state.
 */
class SpinEventLogger : OkSpin.SpinListener {

    override fun onInitSuccess() {

    }

    /**
     * Failure callbacks receive nullable placement and error values, and they are ignored like the
     * rest.
     */
    override fun onInitFailed(error: Error?) {
    }

    override fun onOfferWallOpen(placementId: String) {
    }

    override fun onOfferWallOpenFailed(placement: String?, error: Error?) {
    }

    override fun onOfferWallClose(placementId: String) {
    }

    override fun onInteractiveOpen(placement: String) {
    }

    override fun onInteractiveOpenFailed(placement: String?, error: Error?) {
    }

    override fun onInteractiveClose(placement: String) {
    }

    override fun onIconReady(placement: String) {
    }

    override fun onIconShowFailed(placement: String?, error: Error?) {
    }

    override fun onIconClick(placement: String) {
    }

    override fun onIconLoadFailed(placement: String?, error: Error?) {
    }

    override fun onGSpaceOpen(placementId: String) {
    }

    override fun onGSpaceOpenFailed(placement: String?, error: Error?) {
    }

    override fun onGSpaceClose(placementId: String) {
    }

    override fun onUserInteraction(placementId: String, interaction: String) {
    }
}
