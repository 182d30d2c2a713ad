/*
 * Prepares app-wide state when the process starts. onCreate stores the instance in the companion
 * field, turns off debug and log output, registers a lifecycle tracker, and then runs the SDK
 * setup steps in a fixed order, ending with initProcessSdk's jump setup and initOkSpin's spin
 * setup. getAppContext reads the stored instance, so it works only once onCreate has run.
 * startActivity adds NEW_TASK to every non-null intent, and CLEAR_TOP as well when the target is
 * one named ad activity class.
 */
package com.dorrovik.plinko.winner.game

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Process
import app.teldevex.ActivityLifecycleTracker
import app.teldevex.SdkInitializer
import app.bridge.BridgeImpl
import app.spin.SpinEventLogger
import app.spin.SpinState
import com.cs.bd.teldevex.TeldeVexApi
import com.spin.ok.gp.OkSpin
import adsdk.core.CoreInitializer
import adsdk.util.SdkUtils
import jumpsdk.JumpSdk
import logging.LogConfig

class GameApplication : Application() {
    companion object {
        @JvmField
        var app: Application? = null
        @JvmStatic
        fun getAppContext(): Context {
            // Throws if called before onCreate assigns app. When applicationContext is null, the
            // Application object itself is returned as the Context.
            return app!!.applicationContext ?: app!!
        }
    }

    fun initOkSpin() {
        val key = getString(R.string.okspin_appKey)
        val placement = getString(R.string.okspin_placementid)
        // The placement id goes into shared SpinState before the SDK starts. initSDK is skipped
        // when OkSpin already reports itself initialised, so a second call only resets the state
        // and the listener.
        SpinState.placementId = placement
        OkSpin.setListener(SpinEventLogger())
        if (!OkSpin.isInit()) {
            OkSpin.initSDK(key)
        }
    }

    fun initProcessSdk() {
        // Look up the name of the process this application runs in
        var processName: String? = null
        try {
            val pid = Process.myPid()
            val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            for (processInfo in manager.runningAppProcesses) {
                // The running processes are matched by pid against this process.
                if (processInfo.pid == pid) {
                    processName = processInfo.processName
                    break
                }
            }
        } catch (exception: Exception) {
        }
        JumpSdk.initPlatform(processName, resources.getString(R.string.js_platform_id))
        // UnityPlayerActivity is the only class registered as the entrance, under the name taken
        // from resources.
        JumpSdk.registerEntrance(
            this,
            arrayOf(UnityPlayerActivity::class.java),
            resources.getString(R.string.js_jump_entrance_name),
            false
        )
        JumpSdk.getInstance(this).setJumpEnabled(true)
        JumpSdk.getInstance(this).setDebug(false)
    }

    override fun onCreate() {
        super.onCreate()
        // The start time is recorded first, before any SDK initialisation runs.
        BridgeImpl.mainSceneStartTime = System.currentTimeMillis()
        // app is set before the init calls below, so getAppContext works for anything called after
        // this line.
        app = this
        SdkUtils.setDebug(false)
        LogConfig.setLogEnabled(false)
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
        TeldeVexApi.preInit(false, this)
        initProcessSdk()
        CoreInitializer.getInstance().init(this)
        SdkInitializer.initSdk()
        initOkSpin()
    }

    override fun startActivity(intent: Intent?) {
        if (intent != null) {
            // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK. It
            // is added here to every non-null intent that goes through this object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val cmp = intent.component
            // TextUtils.equals compares the target class name null-safely. Only that exact class
            // name also gets CLEAR_TOP.
            if (cmp != null && android.text.TextUtils.equals(
                    cmp.className,
                    "com.google.android.gms.ads.AdActivity"
                )
            ) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
        super.startActivity(intent)
    }
}
