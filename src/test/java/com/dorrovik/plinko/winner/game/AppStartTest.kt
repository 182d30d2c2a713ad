/*
 * Runs the whole start in a single test. It launches through the package's launch intent and idles
 * the StatsWorker looper. It then prints and asserts the state left behind in settings, TeldeVex,
 * JumpSdk, OkSpin, the ad core, the Unity view and the ad timer. It ends by entering the game from
 * the Unity side and checking the last Unity message and the launch record.
 */
package com.dorrovik.plinko.winner.game

import adsdk.StatsReporter as AdCore
import adsdk.timer.AdTimer
import app.ads.manager.AdManager
import app.bridge.BridgeImpl
import app.settings.AdSettings
import app.spin.SpinState
import app.stats.StatsWorker
import app.statsdk.core.upload.StatsUploader
import com.cs.bd.teldevex.TeldeVexApi
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.spin.ok.gp.OkSpin
import com.unity3d.player.UnityPlayer
import jumpsdk.JumpSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: Robolectric loads GameApplication from the manifest, then launches the launcher
 * UnityPlayerActivity. Run it with `mvn test -Dtest=AppStartTest`; it prints what the app did.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun startsTheGameHost() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails if the manifest declares no launch intent for the package.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(UnityPlayerActivity::class.java, launcher).setup().get()
        // Stats work queued during start runs only when the worker looper is idled, before the
        // records are printed.
        shadowOf(StatsWorker.workerThread.looper).idle()

        val params = TeldeVexApi.params!!
        println("GameApplication: ${GameApplication.app}")
        println("first launch time stored: ${AdSettings.getFirstLaunchTime()}, last version code: ${AdSettings.getLastVersionCode()}")
        println("TeldeVex initialised with channel ${params.channelCode}, statistics pid ${params.statisticsPid}")
        println("JumpSdk entrance: ${JumpSdk.entranceName} -> ${JumpSdk.entranceActivities?.map { it.simpleName }}")
        println("OkSpin initialised: ${OkSpin.isInit()}, placement: ${SpinState.placementId}")
        println("content view: ${activity.mUnityPlayer}, ad setup done: ${AdManager.isAdSetupDone}")
        println("stats records: ${StatsUploader.getInstance(app).uploads.map { it.record }}")

        assertSame(app, GameApplication.app)
        assertTrue(AdSettings.getFirstLaunchTime() > 0)
        assertEquals(1, AdSettings.getLastVersionCode())
        assertEquals("200", params.channelCode)
        assertTrue(OkSpin.isInit())
        assertEquals(app.getString(R.string.okspin_placementid), SpinState.placementId)
        assertTrue(AdCore.initialized)
        // The UnityPlayer must be the first child of the content view, so the activity set it as
        // its content.
        assertSame(activity.mUnityPlayer, activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
        assertTrue(AdManager.isAdSetupDone)
        assertTrue(AdTimer.getInstance().started)
        // Unity entering the game reaches the BridgeImpl that the activity registered.
        UnityEventHandler.getInstance().EnterGameBridge()
        // The effects of EnterGameBridge appear only after the main looper is idled.
        shadowOf(activity.mainLooper).idle()
        println("Unity messages: ${UnityPlayer.messages}")
        assertEquals(Triple("PlatformToUnity", "SetUseNetWorkTime", "1"), UnityPlayer.messages.last())
        assertTrue(StatsUploader.getInstance(app).uploads.any { it.record.contains("||plinko_launch||") })
        // Entering the game also records the main scene start time.
        assertTrue(BridgeImpl.mainSceneStartTime > 0)
    }
}
