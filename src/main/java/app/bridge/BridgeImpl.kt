/*
 * Forwards game-side calls to AdManager, UnityEventHandler and StatsReporter, and keeps shared
 * flags in the companion object. EnterGameBridge sets gameEntered, and EnterMainSceneBridge reads
 * fromTeldeVex, purchased and mainSceneStartTime to report how long the main scene took to appear.
 */
package app.bridge

import app.ads.manager.AdManager
import app.stats.StatsReporter
import com.dorrovik.plinko.winner.game.GameApplication
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import app.plinko.game.sdk.setup.settings.ChannelUtils

class BridgeImpl : MainGameBridge {

    companion object {
        var gameEntered = false

        var purchased = false

        var fromTeldeVex = false

        var mainSceneStartTime = 0L
    }

    override fun SetBannerActiveBridge(active: Boolean) {
    }

    override fun EnterGameBridge() {
        UnityEventHandler.getInstance().openUnityLog(false)
        UnityEventHandler.getInstance().setUseNetTime(true)
        gameEntered = true
    }

    override fun QuitGameBridge() {
    }

    override fun LoadAdsBridge() {
        AdManager.loadInterstitial()
    }

    override fun WatchVideoBridge() {
        AdManager.showRewardLoading()
    }

    override fun PlayAdsBridge(level: Int, entrance: String) {
        AdManager.requestInterstitial(level, entrance)
    }

    override fun EnterMainSceneBridge() {
        // New users are tagged "1" and everyone else "2". The tag is sent as tabSort.
        val newUser = if (ChannelUtils.isNewUser(GameApplication.getAppContext())) "1" else "2"
        // Two digits, buy channel first, then purchase: fromTeldeVex true and purchased false
        // gives "12".
        val orderRate = (if (fromTeldeVex) "1" else "2") +
                (if (purchased) "1" else "2")
        // Whole seconds, truncated: 1999 ms gives 1 and 999 ms gives 0. If mainSceneStartTime is
        // still 0, this is the number of seconds since the epoch.
        val duration = (System.currentTimeMillis() - mainSceneStartTime) / 1000
        // Durations under one second are not reported.
        if (duration > 0) {
            StatsReporter.report(
                opcode = "plinko_launchscreen",
                statisticObject = duration.toString(),
                entrance = orderRate,
                tabSort = newUser
            )
        }
    }

    override fun FinishLoadingBridge() {
        // Once loading ends, this marks that an ad is closing and that no open ad is showing.
        AdManager.isClosingAd = true
        AdManager.isOpenAdShowing = false
    }

}
