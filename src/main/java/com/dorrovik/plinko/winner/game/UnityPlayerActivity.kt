/*
 * Hosts the Unity player as the game screen and connects the ad and analytics setup to it.
 * onCreate creates the player, publishes the activity in the companion instance, and on the first
 * creation in a process builds the shared reward session. That first creation also registers and
 * configures the SceneAd module, hooks AdManager callbacks into both, and starts the app-open ad
 * timer. Key, touch, configuration, memory and focus events are forwarded to the player. onPause
 * and onResume also forward to IronSource, cancel or repost the loading timeout task, and hand on
 * a pending ad result. onDestroy takes apart the session, its config listener and its module, then
 * ends the process.
 */
package com.dorrovik.plinko.winner.game

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Process
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import app.ads.manager.AdEventHandler
import app.ads.manager.AdManager
import app.ads.manager.GestureAction
import app.bridge.BridgeImpl
import app.settings.AdSettings
import com.dorrovik.plinko.winner.game.ads.LoadingAdDialogFragment
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.facebook.ads.RewardedVideoAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.unity3d.player.UnityPlayer
import adsdk.StatsReporter
import adsdk.module.ModuleManager
import adsdk.scene.SceneAdModule
import adsdk.reward.AdSession as SessionUtils
import adsdk.abtest.StatsUtils
import adsdk.timer.AdTimer
import adsdk.util.GestureControl
import adsdk.util.GestureHandler
import adsdk.util.SdkUtils

class UnityPlayerActivity : AppCompatActivity() {
    lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Assigned in onCreate. Every forwarding method below reads it, so none may run before that
     * assignment.
     */
    lateinit var mUnityPlayer: UnityPlayer
    /**
     * Stays null when the shared GestureControl already had a listener. In that case this instance
     * feeds no touches to a detector.
     */
    private var gestureDetector: GestureDetector? = null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_MULTIPLE key events go straight to the player. The rest take normal
        // dispatch, which reaches onKeyDown or onKeyUp and from there the player.
        return if (event.action == KeyEvent.ACTION_MULTIPLE) mUnityPlayer.injectEvent(event) else super.dispatchKeyEvent(
            event
        )
    }

    /** Every touch also goes to the gesture detector, then dispatches as usual. */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mUnityPlayer.configurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // On the first creation in a process only unityLaunched is set. On any later creation,
        // restartPending is cleared if it was set.
        if (AdSettings.unityLaunched) {
            if (AdSettings.restartPending) {
                AdSettings.restartPending = false
            }
        } else AdSettings.unityLaunched = true

        // The "unity" extra is passed through updateUnityCommandLineArguments before the player is
        // built. Since that method returns its input, the only change is a missing extra becoming
        // "".
        intent.putExtra(
            "unity", updateUnityCommandLineArguments(
                intent.getStringExtra("unity") ?: ""
            )
        )
        mUnityPlayer = UnityPlayer(this)
        setContentView(mUnityPlayer)
        mUnityPlayer.requestFocus()
        instance = this

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // One FirebaseAnalytics instance is shared by this activity, AdManager and
        // UnityEventHandler.
        AdManager.mFirebaseAnalytics = firebaseAnalytics
        UnityEventHandler.getInstance().setFirebaseAnalytics(firebaseAnalytics)
        // This one-time ad setup is skipped on later creations. isAdSetupDone is set only at the
        // end, so an exception partway through leaves it false.
        if (!AdManager.isAdSetupDone) {
            var sceneAd: SceneAdModule? = null
            AdManager.appCompatActivity = this
            // Create the shared reward ad session if there is none yet
            if (SessionUtils.instance == null || !SessionUtils.initialized) {
                synchronized(SessionUtils::class.java) {
                    // Checked again inside the lock so that only one thread creates the session.
                    // An existing but uninitialised session is also replaced.
                    if (SessionUtils.instance == null || !SessionUtils.initialized) {
                        SessionUtils.instance = SessionUtils(this)
                    }
                }
            }
            val session = SessionUtils.instance
            AdManager.adSession = session
            if (session != null) {
                // The ad listener and reward callback are attached to the session now held by
                // AdManager.
                session.adListener = AdEventHandler()
                AdManager.adSession!!.rewardCallback = AdManager::logAdImpression
            }
            AdManager.closeSession()
            // Register the SceneAd module only once
            if (!StatsReporter.modules.containsKey("SceneAd")) {
                try {
                    // Created by reflection. If that fails, nothing is put in the map, so sceneAd
                    // stays null and interstitialSlot below ends up null.
                    val created = SceneAdModule::class.java.newInstance()
                    sceneAd = created
                    StatsReporter.modules["SceneAd"] = created
                } catch (e: InstantiationException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
            // sceneAd is non-null only when the module was created just now. A module already in
            // the map skips this configuration but is still loaded below.
            if (sceneAd != null) {
                if (!StatsReporter.initialized) {
                    // StatsReporter must be initialised before this activity is first created, or
                    // onCreate throws here.
                    throw IllegalStateException("advertising sdk has not init")
                }
                if (!sceneAd.initialized) {
                    sceneAd.sceneType = 1
                    sceneAd.context = StatsReporter.context
                    StatsUtils.getInstance(sceneAd.context).requestConfig(772, "ad_config", sceneAd)
                    sceneAd.initConfig()
                    // With sceneType 1 the file read is "sceneId-1.txt". When present, its number
                    // replaces the sceneId before initScenes runs.
                    val savedSceneId = SdkUtils.readFile("sceneId-" + sceneAd.sceneType + ".txt")
                    if (savedSceneId != null) {
                        sceneAd.sceneId = Integer.valueOf(savedSceneId)
                    }
                    sceneAd.initScenes()
                    // Set last, so a module whose setup was interrupted is configured again next
                    // time.
                    sceneAd.initialized = true
                }
            }
            val sceneAdModule = StatsReporter.modules["SceneAd"]
            AdManager.interstitialSlot = sceneAdModule
            if (sceneAdModule != null) {
                // The load callback is attached before loadAds, so it is already in place for the
                // load's result.
                sceneAdModule.loadCallback = AdManager::applyConfig
                sceneAdModule.loadAds()
                AdManager.interstitialSlot!!.eventCallback = AdManager::logAdImpression
            }
            AdManager.reloadAppOpenAd()
            val adTimer = AdTimer.getInstance()
            // The app-open ad is reloaded once now. After that the timer's listener calls
            // loadAppOpenAd, and the listener is set before start.
            adTimer.listener = AdManager::loadAppOpenAd
            adTimer.start()
            AdManager.isAdSetupDone = true
        }

        val gestureControl = GestureControl.getInstance()
        // GestureControl is a singleton, so its context and action point to the most recently
        // created activity.
        gestureControl.context = this
        gestureControl.isSurfaceView = false
        if (gestureControl.gestureListener == null) {
            gestureControl.gestureListener = GestureHandler(gestureControl)
            gestureDetector = GestureDetector(gestureControl.context, gestureControl.gestureListener)
        }
        GestureControl.getInstance().action = GestureAction()
        // The observer is keyed by the simple class name, and onDestroy unregisters it with the
        // same key.
        UnityEventHandler.getInstance()
            .registerObserver(this.javaClass.simpleName, BridgeImpl())
    }

    override fun onDestroy() {
        val session = AdManager.adSession
        if (session != null) {
            // Drop the reward config listener of this session
            val statsUtils = StatsUtils.getInstance(session.context)
            val configListener = session.configListener
            if (configListener != null) {
                // The key is "772", then the separator, then "reward_virtual_id". The list is
                // dropped once empty, so no empty entry stays under that key.
                val key = "772" + StatsUtils.keySeparator + "reward_virtual_id"
                if (statsUtils.listeners.containsKey(key)) {
                    val list = statsUtils.listeners[key]
                    list.remove(configListener)
                    if (list.size == 0) {
                        statsUtils.listeners.remove(key)
                    }
                }
            }
            // Pending session callbacks are cleared before the rewarded ad is destroyed.
            session.handler.removeCallbacksAndMessages(null)
            val rewardedVideoAd: RewardedVideoAd? = session.rewardedVideoAd
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy()
                session.rewardedVideoAd = null
            }
            val moduleManager = ModuleManager.getInstance()
            val position = session.position
            // The module registered under the session's position is removed from the registry. Its
            // tracker entry, handler messages and cache are then cleared.
            val module = moduleManager.registry.modules.remove(position)
            if (module != null) {
                val tracker = module.tracker
                val moduleId = module.config.moduleId
                tracker.remove(moduleId)
                module.handler.removeCallbacksAndMessages(null)
                module.release()
                module.cache.clear()
            }
            // Runs even when no module was registered under that position.
            moduleManager.tracker.remove(position)
            // With the session cleared, the next setup builds a fresh one.
            SessionUtils.instance = null
            SessionUtils.initialized = false
        }
        UnityEventHandler.getInstance()
            .unRegisterObserver(this.javaClass.simpleName)
        mUnityPlayer.destroy()
        super.onDestroy()
        // Ends the whole process after teardown, so every static flag above, including
        // AdManager.isAdSetupDone, starts fresh on the next launch.
        Process.killProcess(Process.myPid())
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            // Back pauses the shared GestureControl, and the key still goes to the player.
            GestureControl.getInstance().pause()
        return mUnityPlayer.injectEvent(event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return mUnityPlayer.injectEvent(event)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mUnityPlayer.lowMemory()
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent makes getIntent return the new intent before the player receives it.
        setIntent(intent)
        mUnityPlayer.newIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onPause() {
        val session = AdManager.adSession
        if (session != null) {
            IronSource.onPause(session.context)
        }
        // A loading dialog that is showing at pause is dismissed with state loss allowed.
        // pendingAdResult is set so that onResume reports the result.
        if (LoadingAdDialogFragment.INSTANCE.isAdded && LoadingAdDialogFragment.INSTANCE.isVisible) {
            AdManager.pendingAdResult = true
            LoadingAdDialogFragment.INSTANCE.dismissAllowingStateLoss()
        }
        // Both tasks are removed, so neither fires while paused. onResume posts the loading task
        // again.
        val rewardCheckTask = AdManager.rewardTimeoutTask
        if (rewardCheckTask != null) AdManager.mainHandler
            .removeCallbacks(rewardCheckTask)
        val loadingTimeoutTask = AdManager.loadingTimeoutTask
        if (loadingTimeoutTask != null) AdManager.mainHandler
            .removeCallbacks(loadingTimeoutTask)
        super.onPause()
        // The player keeps running while an app-open ad is showing.
        if (!AdManager.isOpenAdShowing) mUnityPlayer.pause()
    }

    override fun onResume() {
        val session = AdManager.adSession
        if (session != null) {
            IronSource.onResume(session.context)
        }
        // The Runnable is created once and reused. removeCallbacks only matches that same object,
        // so this keeps removal working.
        if (AdManager.loadingTimeoutTask == null) {
            AdManager.loadingTimeoutTask = Runnable { AdManager.notifyRewardIfPending() }
        }
        val mainHandler = AdManager.mainHandler
        val loadingTimeoutTask = AdManager.loadingTimeoutTask
        // Removing before posting keeps at most one pending copy.
        mainHandler.removeCallbacks(loadingTimeoutTask)
        // Ten seconds, 10_000 ms, after each resume, notifyRewardIfPending runs unless a pause
        // removes it first.
        mainHandler.postDelayed(loadingTimeoutTask, 10_000L)
        if (AdManager.pendingAdResult) {
            // A result flagged in onPause is reported once as (false, "0"), then cleared.
            AdManager.sendAdResult(false, "0")
            AdManager.pendingAdResult = false
        }
        super.onResume()
        mUnityPlayer.resume()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches that no view consumed go to the player.
        return mUnityPlayer.injectEvent(event)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the RUNNING_CRITICAL trim level reaches the player. Other levels go to super alone.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) mUnityPlayer.lowMemory()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer.windowFocusChanged(hasFocus)
    }

    fun updateUnityCommandLineArguments(cmdLine: String): String {
        return cmdLine
    }

    companion object {
        /**
         * Set in onCreate. onDestroy does not clear it, since the process is ended instead.
         */
        var instance: UnityPlayerActivity? = null
    }
}
