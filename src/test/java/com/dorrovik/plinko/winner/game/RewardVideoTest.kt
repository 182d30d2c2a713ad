/*
 * Tests the reward video from Unity's side. launch resets the reward state in AdManager and
 * AdSession, starts UnityPlayerActivity and keeps the session that setup stored. watch calls
 * WatchVideoBridge, idles the main looper and returns every Response payload so far. ad is the
 * listener the session was given, so the tests drive load, reward and close events by hand.
 * idleFor moves the main looper's clock by exact amounts for the timeout cases.
 */
package com.dorrovik.plinko.winner.game

import adsdk.abtest.StatsUtils
import adsdk.loader.AdRepository
import adsdk.reward.AdSession
import android.net.ConnectivityManager
import android.os.Looper
import android.view.KeyEvent
import app.ads.manager.AdManager
import com.dorrovik.plinko.winner.game.ads.LoadingAdDialogFragment.Companion.INSTANCE as Loading
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The reward video: Unity's WatchVideoBridge, the session's events, the result Unity gets. */
@RunWith(RobolectricTestRunner::class)
class RewardVideoTest {
    private lateinit var screen: ActivityController<UnityPlayerActivity>
    private lateinit var session: AdSession
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val ad get() = session.adListener!!

    @Before
    fun launch() {
        AdManager.isAdSetupDone = false
        // Cleared so that the launch below creates the session this test uses.
        AdSession.instance = null
        AdManager.isRewardPending = false
        AdManager.isAdClosed = true
        AdManager.adRetryCount = 0
        screen = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        session = AdManager.adSession!!
        UnityPlayer.messages.clear()
    }

    private fun responses() = UnityPlayer.messages.filter { it.second == "Response" }.map { it.third }

    private fun watch(): List<String> {
        UnityEventHandler.getInstance().WatchVideoBridge()
        looper.idle()
        return responses()
    }

    private fun networkOff() =
        shadowOf(screen.get().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    @Test
    fun loadedVideoIsShownAndRewardedOnce() {
        session.loaded = true
        // IsVideoHasLoadBridge follows session.loaded and turns false once the video has been
        // shown.
        assertTrue(UnityEventHandler.getInstance().IsVideoHasLoadBridge())
        watch()
        assertEquals(1, session.shows)
        assertFalse(UnityEventHandler.getInstance().IsVideoHasLoadBridge())
        // A reward followed by a close gives a single 103:1.
        ad.onAdRewarded()
        ad.onAdClose()
        looper.idle()
        assertEquals(listOf("103:1"), responses())
    }

    @Test
    fun unloadedVideoLoadsBehindTheDialogAndShowsOnceLoaded() {
        val requests = session.loadRequests
        assertTrue(watch().isEmpty())
        assertEquals(requests + 1, session.loadRequests)
        assertTrue(Loading.isVisible)
        session.loaded = true
        // A finished load removes the dialog and shows the video; the reward alone then answers
        // 103:1.
        ad.onLoadFinished(true)
        looper.idle()
        assertFalse(Loading.isAdded)
        assertEquals(1, session.shows)
        ad.onAdRewarded()
        assertEquals(listOf("103:1"), responses())
    }

    @Test
    fun tenSecondsWithoutAnEventAnswer0AndGrantTheVirtualReward() {
        StatsUtils.getInstance(screen.get()).values["772_reward_virtual_id"] = "31"
        val rewarded = AdRepository.getInstance().store.rewarded
        rewarded.clear()
        session.loaded = true
        watch()
        // At 9,999 ms nothing has been answered. After the 10,000th ms, the later reward and close
        // still end with only 103:0, and id 31 from 772_reward_virtual_id is granted.
        looper.idleFor(Duration.ofMillis(9_999))
        assertTrue(responses().isEmpty())
        looper.idleFor(Duration.ofMillis(1))
        ad.onAdRewarded()
        ad.onAdClose()
        looper.idle()
        assertEquals(listOf("103:0"), responses())
        assertEquals(listOf(31), rewarded)
    }

    @Test
    fun closingWithoutARewardAnswers2() {
        session.loaded = true
        watch()
        ad.onAdClose()
        looper.idle()
        // Sent at once for the pending reward, and again from the post (as onAdClose's comment says).
        assertEquals(listOf("103:2", "103:2"), responses())
    }

    @Test
    fun noSessionOrNoNetworkAnswers0() {
        networkOff()
        // With no active network, 103:0 is answered at once and no loading dialog is added.
        assertEquals(listOf("103:0"), watch())
        assertFalse(Loading.isAdded)
        // Without a session, the answer is also 103:0.
        AdManager.adSession = null
        assertEquals(listOf("103:0", "103:0"), watch())
    }

    @Test
    fun loadingDialogTimesOutOrIsLeftWithBack() {
        watch()
        // After ten seconds the dialog times out, showing the no-response toast and answering
        // 103:0.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(screen.get().getString(R.string.unity_ad_no_response), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("103:0"), responses())
        assertFalse(Loading.isAdded)
        watch()
        // Pressing back on the dialog also dismisses it and answers 103:0.
        Loading.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        looper.idle()
        assertEquals(listOf("103:0", "103:0"), responses())
        assertFalse(Loading.isAdded)
    }

    @Test
    fun failedLoadsRetryNineTimesOnlineElseAnswer0() {
        val requests = session.loadRequests
        // Ten failed loads while online bring nine new load requests and no answer.
        repeat(10) { ad.onLoadFailed() }
        assertEquals(requests + 9, session.loadRequests)
        assertTrue(responses().isEmpty())
        ad.onLoadFinished(false)
        // Once offline, a failure requests no load and answers 103:0.
        networkOff()
        ad.onLoadFailed()
        assertEquals(requests + 9, session.loadRequests)
        assertEquals(listOf("103:0"), responses())
    }

    @Test
    fun leavingTheScreenWhileLoadingAnswers0OnReturn() {
        watch()
        // Pausing removes the dialog but sends nothing; the 103:0 answer waits until the activity
        // resumes.
        screen.pause()
        looper.idle()
        assertFalse(Loading.isAdded)
        assertTrue(responses().isEmpty())
        screen.resume()
        assertEquals(listOf("103:0"), responses())
    }

    @Test
    fun screenRecreatedAsTheDialogOpensRestoresItAndItTimesOut() {
        UnityEventHandler.getInstance().WatchVideoBridge()
        // Runs only the next posted task, so the recreate happens while the dialog is opening; the
        // timeout still fires ten seconds later with 103:0.
        looper.runOneTask()
        screen.recreate()
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("103:0"), responses())
    }
}
