/*
 * Runs GameApplication's startup on a plain Application host, then simulates TeldeVex updates
 * through update, which changes TeldeVexApi.bean and calls every registered listener with the
 * channel. Before each test, uploads, the refresh count and Unity messages are cleared so that
 * only what follows the start is counted. The checks cover how a returning user is flagged, what a
 * paid channel produces only once, and what an organic update does.
 */
package app.teldevex

import android.app.Application
import android.content.Context
import android.os.Looper
import app.bridge.BridgeImpl
import app.plinko.game.sdk.setup.settings.EventBusHolder
import app.settings.AdSettings
import app.stats.StatsWorker
import app.statsdk.core.StatsSdk
import app.statsdk.core.upload.StatsUploader
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.teldevex.TeldeVexApi
import com.dorrovik.plinko.winner.game.GameApplication
import com.dorrovik.plinko.winner.game.UnityPlayerActivity
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.unity3d.player.UnityPlayer
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A returning user: the previous install's settings are stored, then GameApplication starts (attach, onCreate). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SdkInitializerTest {
    private val host get() = RuntimeEnvironment.getApplication()
    private val prefs get() = host.getSharedPreferences(host.packageName, Context.MODE_PRIVATE)
    private val uploader get() = StatsUploader.getInstance(host)
    private fun update(channel: String, type: Int, source: String, user: String = "organic") {
        TeldeVexApi.bean.apply { teldeVex = channel; channelType = type; channelSource = source; userType = user }
        TeldeVexApi.listeners.forEach { it(channel) }
    }

    @Before
    fun startAsReturningUser() {
        // A stored version code of 5 and a first launch time of 1234 make this look like an
        // earlier install. Startup keeps 1234 and rewrites the version code to 1.
        prefs.edit().putInt("last_version_code", 5).putLong("first_launch_time", 1234L).commit()
        // GameApplication is built by hand and attached to the host's base context, because the
        // Config replaces the manifest's application with a plain one.
        GameApplication().apply { shadowOf(this).callAttach(host.baseContext) }.onCreate()
        uploader.uploads.clear()
        uploader.refreshCount = 0
        UnityPlayer.messages.clear()
    }

    @Test
    fun returningUserIsMarkedOldAndKeepsItsFirstLaunchTime() {
        val params = TeldeVexApi.params!!
        assertTrue(params.oldUserWithoutSdk)
        assertEquals("", params.oldTeldeVex)
        assertEquals(1234L, AdSettings.getFirstLaunchTime())
        assertEquals(1234L, StatsSdk.config!!.firstLaunchTime)
        assertEquals(1, AdSettings.getLastVersionCode())
    }

    @Test
    fun paidChannelIsReportedOnceThenThePurchase() {
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        UnityEventHandler.getInstance().EnterGameBridge()
        shadowOf(Looper.getMainLooper()).idle()
        // Puts the main scene start 3050 ms in the past before the channel updates arrive.
        BridgeImpl.mainSceneStartTime = System.currentTimeMillis() - 3_050
        // Sends two identical paid updates and two purchase callbacks; the assertions expect one
        // channel record and one A/B record, not two of each.
        repeat(2) { update("fb_ads", 2, "facebook", "userbuy") }
        repeat(2) { EventBusHolder.callback!!(true) }
        // Work queued on StatsWorker runs only once its looper is idled here.
        shadowOf(StatsWorker.workerThread.looper).idle()

        assertEquals(
            listOf("1001||3||plinko_teldevex||1||||fb_ads||||||||||", "1001||3||plinko_ab||1||||842#942#943#944#945||||||||||"),
            uploader.uploads.map { it.record }
        )
        assertEquals("", prefs.getString("key_event_data842", null))
        assertEquals(1, UnityPlayer.messages.count { it.second == "NotifyBaseDataUpdate" })
        assertTrue(BridgeImpl.purchased)
        // The ad SDK receives the new channel, the kept first launch time 1234, isNewUser true
        // from userbuy, and channelType as the string "2".
        assertEquals(listOf("fb_ads", 1234L, true, "2"), AdSdkApi.lastClientParams!!.run { listOf(teldeVex, firstLaunchTime, isNewUser, channelType) })
        assertEquals("fb_ads" to 2, StatsSdk.config!!.run { teldeVex to channelType })
        // Every update refreshes the uploader, so two updates give 2, unlike the records that are
        // sent only once.
        assertEquals(2, uploader.refreshCount)
    }

    @Test
    fun organicUpdateOnlyRefreshesTheChannel() {
        update("gp", 1, "organic")
        shadowOf(StatsWorker.workerThread.looper).idle()
        assertTrue(uploader.uploads.isEmpty())
        assertFalse(prefs.contains("key_event_data842"))
        assertEquals(listOf("gp", false, "1"), AdSdkApi.lastClientParams!!.run { listOf(teldeVex, isNewUser, channelType) })
        assertEquals("gp" to 1, StatsSdk.config!!.run { teldeVex to channelType })
        assertEquals(1, uploader.refreshCount)
    }
}
