package app.spin

object SpinState {

    /**
     * Process-wide mutable text, shared by every reader and writer.
     */
    var defaultText: String = ""

}
