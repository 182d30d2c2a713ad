package app.spin

object SpinState {

    /**
     * The OkSpin placement, set at start and read when Unity opens the interactive.
     */
    var placementId: String = ""

}
