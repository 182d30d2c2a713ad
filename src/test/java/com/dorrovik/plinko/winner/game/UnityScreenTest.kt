/*
 * Tests UnityPlayerActivity on its own. freshProcessState clears the reporter's modules, the
 * session instance, the setup flag, the gesture listener and Unity messages, so every launch
 * starts from scratch. The tests cover the one-time ad setup and its refusal when the ad core is
 * not initialised. They also cover how input and system events are forwarded to the activity's
 * UnityPlayer, how pause and resume handle a pending timeout, and what destroy releases.
 */
package com.dorrovik.plinko.winner.game

import adsdk.StatsReporter
import adsdk.abtest.StatsUtils
import adsdk.module.ModuleManager
import adsdk.reward.AdSession
import adsdk.timer.AdTimer
import adsdk.util.GestureControl
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.MotionEvent
import app.ads.manager.AdEventHandler
import app.ads.manager.AdManager
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.facebook.ads.RewardedVideoAd
import com.ironsource.mediationsdk.IronSource
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowGestureDetector
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.time.Duration

/** The Unity screen: its one-time ad setup, the events it forwards, pause, resume and destroy. */
@RunWith(RobolectricTestRunner::class)
class UnityScreenTest {

    @Before
    fun freshProcessState() {
        StatsReporter.modules.clear()
        AdSession.instance = null
        AdManager.isAdSetupDone = false
        GestureControl.getInstance().gestureListener = null
        UnityPlayer.messages.clear()
    }

    private fun launch() = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()

    @Test
    fun oneTimeAdSetupJoinsTheRewardSessionSceneModuleAndTimer() {
        // These config values become AdManager's interval of 60, interstitialEnabled false and
        // minimum level 2.
        StatsUtils.getInstance(null).values["772_ad_config"] = """{"interval":60,"enabled":false,"level":2}"""
        // A scene file containing 7 in the reporter's files dir gives the SceneAd module sceneId
        // 7.
        File(StatsReporter.context!!.filesDir, "sceneId-1.txt").writeText("7")
        launch()
        val session = AdSession.instance!!
        assertSame(session, AdManager.adSession)
        assertTrue(session.adListener is AdEventHandler)
        // Setup asks the new session for one load at once.
        assertEquals(1, session.loadRequests)
        val module = StatsReporter.modules["SceneAd"]!!
        assertSame(module, AdManager.interstitialSlot)
        assertEquals(7, module.sceneId)
        assertTrue(module.initialized && module.enabled)
        assertEquals(listOf(60L, false, 2), listOf(AdManager.adIntervalSeconds, AdManager.interstitialEnabled, AdManager.interstitialMinLevel))
        assertTrue(AdTimer.getInstance().started)
        // A second launch with the flag cleared reuses the registered SceneAd module instead of
        // making a new one.
        AdManager.isAdSetupDone = false
        launch()
        assertSame(module, StatsReporter.modules["SceneAd"])
    }

    @Test
    fun adSetupRefusesToRunBeforeTheAdCoreIsInitialised() {
        // With the ad core not initialised, the activity's setup throws IllegalStateException and
        // the launch fails.
        StatsReporter.initialized = false
        val refused = assertThrows(IllegalStateException::class.java) { launch() }
        assertEquals("advertising sdk has not init", refused.message)
    }

    @Test
    fun inputAndSystemEventsReachTheUnityPlayer() {
        val screen = launch()
        val activity = screen.get()
        val received = activity.mUnityPlayer.received
        received.clear()
        // A KeyEvent built from a string is a multi-character event; it, the back press and a key
        // up all reach the player.
        val text = KeyEvent(0L, "text", 0, 0)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        val keyUp = KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)
        val touch = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 1f, 1f, 0)
        val config = Configuration(activity.resources.configuration)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        val intent = Intent("open")
        activity.dispatchKeyEvent(text)
        activity.dispatchKeyEvent(back)
        activity.dispatchKeyEvent(keyUp)
        activity.dispatchTouchEvent(touch)
        screen.windowFocusChanged(false)
        screen.configurationChange(config)
        // Both trim levels and onLowMemory each reach the player as lowMemory, so three entries
        // are expected.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        activity.onLowMemory()
        screen.newIntent(intent)
        assertEquals(listOf(text, back, keyUp, touch, false, config, "lowMemory", "lowMemory", intent), received)
        // The touch also reaches a GestureDetector, and GestureControl ends up paused.
        assertSame(touch, shadowOf(ShadowGestureDetector.getLastActiveDetector()).onTouchEventMotionEvent)
        assertSame(activity, screen.get())
        assertTrue(GestureControl.getInstance().paused)
        // onNewIntent also replaces the activity's intent.
        assertSame(intent, activity.intent)
    }

    @Test
    fun pauseCancelsAndResumeRepostsTheTimeouts() {
        val screen = launch()
        val looper = shadowOf(Looper.getMainLooper())
        // A loaded video makes WatchVideoBridge show it, which starts the ten-second wait.
        AdManager.adSession!!.loaded = true
        UnityEventHandler.getInstance().WatchVideoBridge()
        looper.idle()
        screen.pause()
        assertTrue(IronSource.paused)
        // While paused, twenty seconds pass with no answer, so the timeout was cancelled and not
        // just delayed.
        looper.idleFor(Duration.ofSeconds(20))
        assertTrue(UnityPlayer.messages.isEmpty())
        screen.resume()
        assertFalse(IronSource.paused)
        // After resume, the timeout runs a fresh ten seconds and then answers 103:0.
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf("103:0"), UnityPlayer.messages.map { it.third })
    }

    @Test
    fun destroyReleasesTheRewardSessionAndUnregistersTheBridge() {
        val screen = launch()
        val session = AdSession.instance!!
        // A rewarded video is attached so that destroy can be seen releasing it.
        val video = RewardedVideoAd(screen.get(), "placement")
        session.rewardedVideoAd = video
        val modules = ModuleManager.getInstance()
        val module = modules.registry.modules[session.position]!!
        val listeners = StatsUtils.getInstance(null).listeners
        val registered = listeners.get("772_reward_virtual_id").size
        // Destroy drops one virtual-reward listener, destroys the video, removes and releases the
        // session's module, clears AdSession.instance and kills the process.
        screen.pause().stop().destroy()
        assertEquals(registered - 1, listeners.get("772_reward_virtual_id")?.size ?: 0)
        assertTrue(video.destroyed)
        assertNull(modules.registry.modules[session.position])
        assertTrue(module.released && module.tracker.entries.isEmpty())
        assertFalse(session.position in modules.tracker.entries)
        assertNull(AdSession.instance)
        assertFalse(UnityEventHandler.getInstance().unRegisterObserver("UnityPlayerActivity"))
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }
}
