/*
 * Checks what GameApplication does on a first start and afterwards: the SDK parameters and
 * settings it stores, when a launch is reported, and how its startActivity flags intents. launches
 * idles the StatsWorker looper and counts plinko_launch records. clearRecords empties the uploads
 * before each test, so counts start at zero even though the application started earlier.
 */
package com.dorrovik.plinko.winner.game

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.os.Process
import app.settings.AdSettings
import app.spin.SpinEventLogger
import app.stats.StatsWorker
import app.statsdk.core.StatsSdk
import app.statsdk.core.upload.StatsUploader
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.teldevex.TeldeVexApi
import com.spin.ok.gp.OkSpin
import jumpsdk.JumpSdk
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** A first install: Robolectric loads GameApplication from the manifest, nothing stored before. */
@RunWith(RobolectricTestRunner::class)
class GameApplicationTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val uploads get() = StatsUploader.getInstance(app).uploads
    private fun launches(): Int {
        shadowOf(StatsWorker.workerThread.looper).idle()
        return uploads.count { it.record.contains("||plinko_launch||") }
    }

    @Before
    fun clearRecords() = uploads.clear()

    @Test
    fun startStoresSettingsAndSetsUpTheSdks() {
        val firstLaunch = AdSettings.getFirstLaunchTime()
        assertTrue(firstLaunch > 0)
        assertEquals(1, AdSettings.getLastVersionCode())
        val params = TeldeVexApi.params!!
        assertEquals(
            listOf("200", 45, "100", "g48_api_id", "g48_api_key", true, true, false),
            params.run { listOf(channelCode, functionId, statisticsPid, apiId, apiKey, apkUpLoad45, upLoad45Immediately, oldUserWithoutSdk) }
        )
        assertEquals("200", AdSdkApi.channelCode)
        // Before any channel is known, the ad SDK receives an empty teldeVex, isNewUser false and
        // channelType "0".
        assertEquals(listOf("", firstLaunch, false, "0"), AdSdkApi.lastClientParams!!.run { listOf(teldeVex, firstLaunchTime, isNewUser, channelType) })
        assertEquals(listOf(100, 1, firstLaunch, false), StatsSdk.config!!.run { listOf(cid, productId, firstLaunchTime, isNewUser) })
        assertEquals("okspin_app_key", OkSpin.appKey)
        assertTrue(OkSpin.spinListener is SpinEventLogger)
        // After appKey is cleared, a second initOkSpin call leaves it null, so the key is not set
        // again.
        OkSpin.appKey = null
        (app as GameApplication).initOkSpin()
        assertNull(OkSpin.appKey)
        assertEquals(listOf(UnityPlayerActivity::class.java), JumpSdk.entranceActivities)
        assertEquals("plinko_winner", JumpSdk.entranceName)
    }

    @Test
    fun launchIsReportedExceptOnceAfterUnitySavedItsState() {
        val unity = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertEquals(1, launches())
        // After Unity has saved its state, one stop and restart reports nothing. The next restart
        // without a save reports again, so the count goes 1, 1, 2.
        unity.pause().saveInstanceState(Bundle()).stop().restart()
        assertEquals(1, launches())
        unity.stop().restart()
        assertEquals(2, launches())
    }

    @Test
    fun launchInAnotherProcessIsNotReported() {
        // The current pid is listed under the package name plus ":ads", so start runs as that
        // secondary process and reports no launch.
        val other = ActivityManager.RunningAppProcessInfo().apply { pid = Process.myPid(); processName = "${app.packageName}:ads" }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(other))
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertEquals(0, launches())
    }

    @Test
    fun startActivityAddsNewTaskAndClearTopForAdMob() {
        val web = Intent(app, WebViewActivity::class.java)
        val ad = Intent().setClassName(app, "com.google.android.gms.ads.AdActivity")
        app.startActivity(web)
        app.startActivity(ad)
        // A plain intent gets only NEW_TASK. The AdMob AdActivity intent also gets CLEAR_TOP and
        // is still started.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, web.flags)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, ad.flags)
        assertEquals(ad.component, shadowOf(app).nextStartedActivity.component)
    }
}
