package app.spin

import com.spin.ok.gp.OkSpin
import com.spin.ok.gp.utils.Error

/**
 * Receives OkSpin callbacks for init, offer wall, interactive, icon and GSpace events.
 */
class SpinEventLogger : OkSpin.SpinListener {

    override fun onInitSuccess() {

    }

    /**
     * Each callback only builds a string from its arguments and keeps nothing.
     */
    override fun onInitFailed(error: Error?) {
        "onInitFailed: $error"
    }

    override fun onOfferWallOpen(placementId: String) {
        "onOfferWallOpen: $placementId"
    }

    override fun onOfferWallOpenFailed(placement: String?, error: Error?) {
        "onOfferWallOpenFailed: $placement"
    }

    override fun onOfferWallClose(placementId: String) {
        "onOfferWallClose: $placementId"
    }

    override fun onInteractiveOpen(placement: String) {
        "onInteractiveOpen: $placement"
    }

    override fun onInteractiveOpenFailed(placement: String?, error: Error?) {
        "onInteractiveOpenFailed: $placement"
    }

    override fun onInteractiveClose(placement: String) {
        "onInteractiveClose: $placement"
    }

    override fun onIconReady(placement: String) {
        "onIconReady: $placement"
    }

    override fun onIconShowFailed(placement: String?, error: Error?) {
        "onIconShowFailed:$placement"
    }

    override fun onIconClick(placement: String) {
        "onIconClick: $placement"
    }

    override fun onIconLoadFailed(placement: String?, error: Error?) {
        "onIconLoadFailed: $placement"
    }

    override fun onGSpaceOpen(placementId: String) {
        "onGSpaceOpen: $placementId"
    }

    override fun onGSpaceOpenFailed(placement: String?, error: Error?) {
        "onGSpaceOpenFailed: $placement"
    }

    override fun onGSpaceClose(placementId: String) {
        "onGSpaceClose: $placementId"
    }

    override fun onUserInteraction(placementId: String, interaction: String) {
    }
}
