/*
 * One slot: register overwrites the previous receiver, null clears it, and other code can only
 * read callback.
 */
package app.plinko.game.sdk.setup.settings

/**
 * Holds the one receiver of the attribution SDK's purchaser event; the SDK hands the event to it.
 */
object EventBusHolder {

    var callback: ((Boolean) -> Unit)? = null
        private set

    fun register(callback: ((Boolean) -> Unit)?) {
        this.callback = callback
    }
}
