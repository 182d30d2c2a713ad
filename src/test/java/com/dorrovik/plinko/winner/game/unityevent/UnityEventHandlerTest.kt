/*
 * Robolectric tests of UnityEventHandler, the one object whose Bridge methods Unity calls. They
 * check the statistic records it hands StatsUploader, its dispatch to MainGameBridge observers,
 * its messages back through UnityPlayer, its device, install and A/B answers, and the web and
 * OkSpin screens it opens. The handler and the other global state it reads outlive a test, so
 * reset() restores them before each one. Work reaches the main looper and StatsWorker's thread, so
 * tests call idle() before asserting. launch() supplies a running UnityPlayerActivity with its
 * startup uploads dropped.
 */
package com.dorrovik.plinko.winner.game.unityevent

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.ads.manager.AdManager
import app.bridge.BridgeImpl
import app.bridge.MainGameBridge
import app.settings.AdSettings
import app.stats.StatsReporter
import app.stats.StatsWorker
import app.statsdk.core.upload.StatsUploader
import app.statsdk.core.upload.StatsUploader.Upload
import com.appsflyer.AppsFlyerLib
import com.cs.bd.teldevex.TeldeVexApi
import com.dorrovik.plinko.winner.game.R
import com.dorrovik.plinko.winner.game.UnityPlayerActivity
import com.dorrovik.plinko.winner.game.WebViewActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.spin.ok.gp.OkSpin
import com.unity3d.player.UnityPlayer
import common.sdk.tools.GoogleAdIdHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class UnityEventHandlerTest {
    private val unity = UnityEventHandler.getInstance()
    private val app get() = RuntimeEnvironment.getApplication()
    private val uploads get() = StatsUploader.getInstance(app).uploads
    private val calls = mutableListOf<String>()

    /**
     * Robolectric runs nothing queued on these loopers until they are idled; the main looper is
     * drained first, then StatsWorker's.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(StatsWorker.workerThread.looper).idle()
    }

    /**
     * setup() runs create, start and resume; clearing uploads afterwards keeps startup records out
     * of each test's expected list.
     */
    private fun launch(): UnityPlayerActivity =
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get().also { idle(); uploads.clear() }

    /**
     * Every method of the proxy returns answer(method name) and ignores its arguments, so the
     * answer must suit the return type of each method that is called.
     */
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /** Notes "name.method:ranOnTheMainThread". */
    private fun observer(name: String) = proxy<MainGameBridge> { calls += "$name.$it:${Looper.myLooper() == Looper.getMainLooper()}" }

    private fun request(url: String) = proxy<WebResourceRequest> { Uri.parse(url) }

    @Before
    fun reset() {
        // The handler is a singleton, so an earlier test's observers would otherwise still receive
        // calls.
        unity.clearAllObserver()
        UnityPlayer.messages.clear()
        uploads.clear()
        BridgeImpl.apply { gameEntered = false; fromTeldeVex = false; purchased = false }
        TeldeVexApi.bean.apply { teldeVex = ""; channelType = 0; userType = "organic"; channelSource = "organic" }
    }

    @Test
    fun recordsAreUploadedAsFunction103() {
        // The record joins its fields with "||": 1001, obj, op, 1, ent, tab, three empty fields,
        // remark and a trailing empty field; Upload(103, 1001, …) is log id 103, function id 1001.
        unity.Upload103Bridge("op", "obj", "ent", "tab", "remark")
        idle()
        // A null entrance becomes an empty field, as the "1||||tab2" part of the second record
        // shows.
        StatsReporter.report("op2", "obj2", null, "tab2", "r2")
        idle()
        val records = listOf("1001||obj||op||1||ent||tab||||||||remark||", "1001||obj2||op2||1||||tab2||||||||r2||")
        assertEquals(records.map { Upload(103, 1001, it) }, uploads)
    }

    @Test
    fun everyBridgeCallReachesEveryObserverOnTheMainThread() {
        unity.registerObserver("a", observer("a"))
        unity.registerObserver("b", observer("b"))
        // The calls come from a thread with no looper, yet every note must read true, so the
        // handler posts each observer call to the main thread.
        Thread {
            unity.EnterMainSceneBridge(); unity.EnterGameBridge(); unity.FinishLoadingBridge(); unity.PlayAdsBridge(3, "home")
            unity.QuitGameBridge(); unity.LoadAdsBridge(); unity.WatchVideoBridge(); unity.SetBannerActiveBridge(true)
        }.apply { start(); join() }
        idle()
        // getMethods on an interface lists only its own public methods, so the eight calls must
        // cover every MainGameBridge method once per observer; sorting ignores the order the
        // observers are called in.
        val methods = MainGameBridge::class.java.methods.map { it.name }
        assertEquals(listOf("a", "b").flatMap { o -> methods.map { "$o.$it:true" } }.sorted(), calls.sorted())
    }

    @Test
    fun registerIgnoresNullOrEmptyAndReplacesAKey() {
        unity.registerObserver("a", null)
        unity.registerObserver("", observer("empty"))
        unity.registerObserver("a", observer("first"))
        unity.registerObserver("a", observer("second"))
        unity.EnterGameBridge()
        idle()
        assertEquals(listOf("second.EnterGameBridge:true"), calls)
        // Registering null or an empty key did nothing, and "second" replaced "first";
        // unRegisterObserver is true only for a key that is present.
        assertTrue(unity.unRegisterObserver("a"))
        assertFalse(unity.unRegisterObserver("a"))
        assertFalse(unity.unRegisterObserver(""))
    }

    @Test
    fun enterGameSetsUpUnityAndLetsNotificationsThrough() {
        launch()
        // These notifications come before EnterGameBridge and send nothing; the later pair,
        // asserted without idle(), is sent on the calling thread and gives the last two messages.
        unity.notifyBaseDataUpdate()
        unity.notifyOpenAdsShow()
        unity.EnterGameBridge()
        idle()
        unity.notifyBaseDataUpdate()
        unity.notifyOpenAdsShow()
        assertTrue(BridgeImpl.gameEntered)
        assertEquals(
            listOf("UnityLog" to "0", "SetUseNetWorkTime" to "1", "NotifyBaseDataUpdate" to "", "NotifyOpenAdsShow" to ""),
            UnityPlayer.messages.map { it.second to it.third }
        )
    }

    @Test
    fun enterMainSceneReportsWholeSecondsAndUserCodes() {
        launch()
        // The reported duration is ms truncated to whole seconds: 2050 gives 2 and 1050 gives 1,
        // while 50 gives 0 and no record. So four calls expect three records, with codes 12/1,
        // 22/2 and 11/1 in call order.
        fun enter(ms: Long, teldeVex: Boolean, bought: Boolean, user: String) {
            BridgeImpl.apply { mainSceneStartTime = System.currentTimeMillis() - ms; fromTeldeVex = teldeVex; purchased = bought }
            TeldeVexApi.bean.userType = user
            unity.EnterMainSceneBridge()
            idle()
        }
        enter(50, true, false, "userbuy")
        enter(2_050, true, false, "userbuy")
        enter(1_050, false, false, "organic")
        enter(1_050, true, true, "apkbuy")
        assertEquals(
            listOf("2||plinko_launchscreen||1||12||1", "1||plinko_launchscreen||1||22||2", "1||plinko_launchscreen||1||11||1").map { "1001||$it||||||||||" },
            uploads.map { it.record }
        )
    }

    @Test
    fun finishLoadingMarksTheAdClosed() {
        launch()
        AdManager.isClosingAd = false
        AdManager.isOpenAdShowing = true
        unity.FinishLoadingBridge()
        idle()
        assertTrue(AdManager.isClosingAd)
        assertFalse(AdManager.isOpenAdShowing)
    }

    @Test
    fun answersDeviceAndInstallQuestions() {
        TeldeVexApi.bean.apply { teldeVex = "fb_ads"; userType = "userbuy" }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "d1")
        GoogleAdIdHelper.adId = "ad1"
        val info = JSONObject(unity.GetDevicesInfoBridge())
        assertEquals(
            mapOf(
                "app_version_number" to "1.0", "channel" to "fb_ads", "country" to "US", "did" to "d1", "lang" to "en",
                "net_type" to "mobile", "phone_model" to Build.MODEL, "system_version_name" to Build.VERSION.RELEASE, "user_type" to "userbuy"
            ),
            info.keys().asSequence().associateWith { info.get(it) }
        )
        assertEquals(1, unity.GetVersionCodeBridge())
        assertEquals("ad1", unity.GetGoogleAdIDBridge())
        AdSettings.userType = 0
        assertTrue(unity.IsFirstInstallBridge())
    }

    @Test
    fun abDataPrefersAStoredValueElseTheDefault() {
        AdSettings.getEvents().record(942, "[1]")
        assertEquals("[1]", unity.GetABDataByIdBridge(942))
        AdSettings.getEvents().record(942, "")
        val keys = ("942 init_nickel 943 slot_weight2 944 rate_multiple 945 reward_goods 957 token_redeem_cost 958 online_reward_multiple " +
            "965 placeholder_switch 657 ad_click_area 638 subscribe_switch 1159 shop_switch 842 switch_norm 1407 static_link").split(" ").chunked(2)
        keys.forEach { (id, key) -> assertTrue(id, JSONArray(unity.GetABDataByIdBridge(id.toInt())).getJSONObject(0).has(key)) }
        // The default switch for 728 follows channelSource: "organic" from reset() gives "0",
        // "facebook" gives "1".
        fun switch728() = JSONArray(unity.GetABDataByIdBridge(728)).getJSONObject(0).getString("switch")
        assertEquals("0", switch728())
        TeldeVexApi.bean.channelSource = "facebook"
        assertEquals("1", switch728())
        assertEquals("", unity.GetABDataByIdBridge(1))
    }

    @Test
    fun afEventReachesAppsFlyerAndFirebase() {
        launch()
        AppsFlyerLib.getInstance().setDebugLog(true)
        ShadowLog.clear()
        unity.UploadAfEvent("af_level_up")
        // The app sets no dev key: AppsFlyer's logEvent stops with this warning.
        assertTrue(ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.contains("[LogEvent/Launch]") })
        assertEquals("af_level_up" to null, FirebaseAnalytics.getInstance(app).events.last())
    }

    @Test
    fun webPageOpensInWebViewActivityAndHandsStoreLinksOn() {
        val game = launch()
        unity.OpenUrlOnWebViewBridge("https://a.b/help")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(view)
        assertEquals("https://a.b/help", shadow.lastLoadedUrl)
        val store = listOf("market://details?id=x", "https://play.google.com/store/x", "http://play.google.com/store/x")
        // market: links and play.google.com/store links over either scheme are taken over (true)
        // and opened by ACTION_VIEW; other pages stay in the WebView.
        store.forEach { assertTrue(it, shadow.webViewClient.shouldOverrideUrlLoading(view, request(it))) }
        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(view, request("https://a.b/next")))
        shadow.downloadListener.onDownloadStart("https://a.b/x.apk", null, null, null, 1L)
        // nextStartedActivity removes the newest intent first, so reading until null and reversing
        // gives start order.
        val started = generateSequence { shadowOf(web).nextStartedActivity }.toList().reversed()
        assertTrue(started.all { it.action == Intent.ACTION_VIEW })
        assertEquals(store + "https://a.b/x.apk", started.map { it.dataString })
        // From here Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent, as with market links; the override must still return true instead of failing.
        shadowOf(app).checkActivities(true)
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(view, request(store[0])))
        assertTrue(shadowOf(web).clickMenuItem(android.R.id.home))
        assertTrue(web.isFinishing)
    }

    @Test
    fun backWalksThePageHistoryThenLeaves() {
        val web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val shadow = shadowOf(web.findViewById<WebView>(R.id.webView))
        shadow.pushEntryToHistory("https://a.b/1")
        shadow.pushEntryToHistory("https://a.b/2")
        // The first back press goes back one page without finishing; with no page left behind, the
        // next one finishes the activity.
        web.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun okSpinInteractiveOpensOnlyWhenReady() {
        // OpenOKSpinInteractive opens nothing until OkSpin reports this resource's placement
        // ready, then opens it once.
        val placement = app.getString(R.string.okspin_placementid)
        unity.OpenOKSpinInteractive()
        assertTrue(OkSpin.openedPlacements.isEmpty())
        OkSpin.readyPlacements += placement
        unity.OpenOKSpinInteractive()
        assertEquals(listOf(placement), OkSpin.openedPlacements)
    }
}
