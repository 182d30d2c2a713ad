/*
 * Eight calls the game makes into the app, covering the banner, entering and quitting, ads and
 * scene loading.
 */
package app.bridge

interface GameBridge {

    fun SetBannerActiveBridge(active: Boolean)

    fun EnterGameBridge()

    fun QuitGameBridge()

    fun LoadAdsBridge()

    fun WatchVideoBridge()

    fun PlayAdsBridge(level: Int, entrance: String)

    fun EnterMainSceneBridge()

    fun FinishLoadingBridge()

}
