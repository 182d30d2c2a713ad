/*
 * Tests interstitials and the app-open ad through the Unity bridge and the ad callbacks the code
 * registered. launch seeds the A/B ad config with level 3 and resets the AdManager, BridgeImpl,
 * IronSource and repository state an earlier test may have changed. It then starts
 * UnityPlayerActivity and clears Unity messages. play sends PlayAdsBridge, idles the main looper
 * and returns every Response payload so far, so each list extends the previous one. tick fires the
 * ad timer's listener with a chosen level.
 */
package com.dorrovik.plinko.winner.game

import adsdk.AdConfig
import adsdk.StatsReporter
import adsdk.abtest.StatsUtils
import adsdk.appopen.AppOpenManager
import adsdk.loader.AdRepository
import adsdk.loader.item.AdItem
import adsdk.loader.item.IronSourceAdItem
import adsdk.player.AdPlayer
import adsdk.timer.AdTimer
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import app.ads.manager.AdManager
import app.bridge.BridgeImpl
import app.settings.AdSettings
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Interstitials (PlayAdsBridge, LoadAdsBridge), the app-open ad (the ad timer) and impressions. */
@RunWith(RobolectricTestRunner::class)
class InterstitialAndOpenAdTest {
    private lateinit var screen: UnityPlayerActivity
    private val unity get() = UnityEventHandler.getInstance()
    private val slot get() = AdManager.interstitialSlot!!
    private val ads = AdRepository.getInstance().ads
    private val openAds = AppOpenManager.getInstance()

    @Before
    fun launch() {
        // Level 3 here is what makes play(3) and play(2) get different answers below.
        StatsUtils.getInstance(null).values["772_ad_config"] = """{"level":3}"""
        StatsReporter.modules.clear()
        ads.clear()
        // Cleared so that the new activity runs the ad setup again instead of keeping the previous
        // test's.
        AdManager.isAdSetupDone = false
        AdManager.pendingEventCount = 0
        AdManager.lastAdShownTimestamp = 0
        AdManager.isInterstitialShowing = false
        AdManager.interstitialRetryCount = 0
        AdManager.openAdRetryCount = 0
        AdManager.isClosingAd = false
        BridgeImpl.gameEntered = false
        AdSettings.isAdDisabled = false
        IronSource.interstitialReady = false
        IronSource.interstitialShows = 0
        screen = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        UnityPlayer.messages.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun responses() = UnityPlayer.messages.filter { it.second == "Response" }.map { it.third }

    private fun play(level: Int): List<String> {
        unity.PlayAdsBridge(level, "entrance")
        idle()
        return responses()
    }

    private val slotAd get() = slot.callback!!
    private val openAd get() = openAds.callback!!

    private fun tick(level: Int) = AdTimer.getInstance().listener!!(AdConfig(level = level))

    private fun ironSourceAdReady() {
        // An IronSource item of type 150 fills the slot's repository entry, and IronSource reports
        // an interstitial as ready.
        ads[slot.adId] = AdItem(150, IronSourceAdItem("placement"))
        IronSource.interstitialReady = true
    }

    @Test
    fun interstitialShowsAReadyAdWhenNoneIsShowing() {
        val loads = slot.loads
        // With no ad ready, the answer is 108:0 and one load is requested.
        assertEquals(listOf("108:0"), play(3))
        assertEquals(loads + 1, slot.loads)
        ironSourceAdReady()
        // With the IronSource ad ready, the answer is still 108:0 and the interstitial is shown
        // once.
        assertEquals(listOf("108:0"), play(3))
        assertEquals(1, IronSource.interstitialShows)
        // A request straight after that show is answered 108:1000.
        assertEquals(listOf("108:0", "108:1000"), play(3))
        // After onShowed and a cleared timestamp, the list gains two 108:0 answers while
        // IronSource still counts one show.
        slotAd.onShowed()
        AdManager.lastAdShownTimestamp = 0
        assertEquals(listOf("108:0", "108:1000", "108:0", "108:0"), play(3))
        assertEquals(1, IronSource.interstitialShows)
        slotAd.onClosed()
        val native = AdItem(5, Any())
        ads[slot.adId] = native
        AdManager.lastAdShownTimestamp = 0
        // After the close, a type-5 item that is not IronSource is shown in the slot's dialog;
        // only the number of answers is checked.
        assertEquals(4, play(3).size)
        assertTrue(slot.dialog!!.isShowing && native.shown)
    }

    @Test
    fun interstitialRefusalsByLevelAndSlot() {
        val module = slot
        // Level 2, below the configured 3, is answered 108:1000.
        assertEquals(listOf("108:1000"), play(2))
        // Without a slot, the request is answered 108:0.
        AdManager.interstitialSlot = null
        assertEquals(listOf("108:1000", "108:0"), play(3))
        AdManager.interstitialSlot = module
        // A new config passed through the slot's load callback changes the level-2 answer to
        // 108:2000.
        module.loadCallback!!(AdConfig(90, false, 3))
        assertEquals(listOf("108:1000", "108:0", "108:2000"), play(2))
    }

    @Test
    fun interstitialCallbackAnswersAndReloadsUnderTenFailuresOnline() {
        ironSourceAdReady()
        play(3)
        ads.remove(slot.adId)
        val loads = slot.loads
        // With the slot's entry removed after a show, one failure answers 108:0.
        slotAd.onFailed()
        assertEquals(listOf("108:0"), responses())
        // Together with the first failure, these ten failures bring nine new loads.
        repeat(9) { slotAd.onFailed() }
        assertEquals(loads + 9, slot.loads)
        slotAd.onShowed()
        // With no active network, a further failure requests no load.
        shadowOf(screen.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        slotAd.onFailed()
        assertEquals(loads + 9, slot.loads)
    }

    @Test
    fun loadAdsLoadsOnlyWhenTheAdIsNotReady() {
        val loads = slot.loads
        unity.LoadAdsBridge()
        idle()
        assertEquals(loads + 1, slot.loads)
        // Once the slot's id has an item in the repository, LoadAdsBridge requests nothing.
        ads[slot.adId] = AdItem(5, Any())
        unity.LoadAdsBridge()
        idle()
        assertEquals(loads + 1, slot.loads)
    }

    @Test
    fun openAdLoadsOnTheTimerAndShowsAfterTheGameWasEntered() {
        val loads = openAds.loads
        // A timer tick at level 1 loads the open ad and queues its id as the latest preload.
        tick(1)
        assertEquals(loads + 1, openAds.loads)
        assertEquals(openAds.adId, AdRepository.getInstance().preloads.last())
        val admob = AppOpenAd()
        ads[openAds.adId] = AdItem(41, admob)
        // With the game entered, onShowed displays the AdMob ad on this activity and sends
        // NotifyOpenAdsShow.
        unity.EnterGameBridge()
        idle()
        openAd.onShowed()
        assertEquals("NotifyOpenAdsShow", UnityPlayer.messages.last().second)
        assertSame(screen, admob.shownOn)
    }

    @Test
    fun openAdIsSkippedWhenDisabledOrClosingAndReloadsUnderTenFailuresOnline() {
        val loads = openAds.loads
        // With ads disabled, a level-1 tick loads nothing, while a level-0 tick still loads.
        AdSettings.isAdDisabled = true
        tick(1)
        assertEquals(loads, openAds.loads)
        tick(0)
        assertEquals(loads + 1, openAds.loads)

        val player = AdPlayer.Holder.instance
        ads[openAds.adId] = AdItem(185, null)
        // With the player enabled and its ad ready, onShowed plays it on this activity before the
        // game is entered, and Unity gets no message.
        openAds.isPlayerEnabled = true
        player.ad.ready = true
        openAd.onShowed()
        assertEquals(screen to 1, player.shows.last())
        assertTrue(UnityPlayer.messages.isEmpty())
        // After the game is entered and loading finishes, a second onShowed plays nothing more:
        // still one play and no message.
        unity.EnterGameBridge()
        unity.FinishLoadingBridge()
        idle()
        UnityPlayer.messages.clear()
        openAd.onShowed()
        assertTrue(UnityPlayer.messages.isEmpty())
        assertEquals(1, player.shows.size)

        val net = screen.getSystemService(ConnectivityManager::class.java)
        val online = net.activeNetworkInfo
        // Ten failures, the first of them with no network, add nine loads in total.
        shadowOf(net).setActiveNetworkInfo(null)
        openAd.onFailed()
        shadowOf(net).setActiveNetworkInfo(online)
        repeat(9) { openAd.onFailed() }
        assertEquals(loads + 9, openAds.loads)
    }

    @Test
    fun impressionsAreLoggedToFirebase() {
        val bundle = Bundle()
        // The reward session's and the slot's impression callbacks each log their bundle to
        // Firebase as ad_impression.
        AdManager.adSession!!.rewardCallback!!(bundle)
        slot.eventCallback!!(bundle)
        val logged = FirebaseAnalytics.getInstance(screen).events.filter { it.first == "ad_impression" }
        assertEquals(List(2) { "ad_impression" to bundle }, logged)
    }
}
