/*
 * Serves as the single process-wide bridge between the Unity game and the Android host. Unity
 * calls its methods for device data, config and ad state, and it sends messages back through
 * UnityPlayer.UnitySendMessage to the PlatformToUnity object. Calls the host must act on are
 * posted to a main-thread Handler and then passed to every MainGameBridge observer registered
 * under a string key, so observers run on the main thread in post order, whatever thread the call
 * came from. Config lookups first read a locally stored value for each remote id and otherwise
 * fall back to fixed JSON arrays built into the code. setFirebaseAnalytics must run before
 * UploadAfEvent, which reads the lateinit analytics field.
 */
package com.dorrovik.plinko.winner.game.unityevent

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.appsflyer.AppsFlyerLib
import com.dorrovik.plinko.winner.game.GameApplication
import com.dorrovik.plinko.winner.game.UnityPlayerActivity
import com.dorrovik.plinko.winner.game.WebViewActivity
import com.cs.bd.teldevex.TeldeVexApi
import com.google.firebase.analytics.FirebaseAnalytics
import com.spin.ok.gp.OkSpin
import com.unity3d.player.UnityPlayer
import common.basic.utils.device.DeviceUtils
import app.settings.AdSettings
import app.bridge.BridgeImpl
import app.bridge.GameBridge
import app.bridge.MainGameBridge
import app.prefs.PrefsDelegate
import app.spin.SpinState
import app.stats.StatsReporter
import app.ads.manager.AdManager
import common.sdk.tools.GoogleAdIdHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * 调用Unity接口的入口；
 */
class UnityEventHandler private constructor() : GameBridge {
    /**
     * Bound to the main looper. Bridge methods that need the host post through it, so their work
     * runs later on the main thread in the order posted, and the caller returns first.
     */
    private val mHandler: Handler
    /**
     * 观察者
     */
    private var mObservers: HashMap<String, MainGameBridge?>? = null
    /**
     * Taken once in init and used for every SDK, preference and package lookup below.
     */
    private val mContext: Context
    /**
     * Set only by setFirebaseAnalytics. UploadAfEvent reads it, so calling UploadAfEvent before
     * the setter throws UninitializedPropertyAccessException.
     */
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    companion object {
        @Volatile
        private var instance: UnityEventHandler? = null
        const val TAG = "UnityEventHandler"

        @JvmStatic
        fun getInstance(): UnityEventHandler {
            // Double-checked locking. The unlocked check skips the lock once the instance exists,
            // and the second check inside the lock stops two threads that both saw null from each
            // building one. @Volatile makes the finished instance visible to every thread.
            if (instance == null) {
                synchronized(UnityEventHandler::class) {
                    if (instance == null) {
                        instance = UnityEventHandler()
                    }
                }
            }
            // Both paths above leave instance set, so this !! cannot fail.
            return instance!!
        }
    }

    /**
     * The context comes from GameApplication.getAppContext(), so that must be set before the first
     * getInstance() call.
     */
    init {
        mContext = GameApplication.getAppContext()
        mHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 获取设备信息
     * @return 设备信息
     */
    fun GetDevicesInfoBridge(): String {
        // Read before the try block, so a failure here is not caught by the JSONException handler
        // below.
        val teldeVexBean = TeldeVexApi.getTeldeVexBean(mContext)
        val info = JSONObject()
        // If any put throws JSONException, the remaining fields are skipped and those already
        // added are still returned. Unity may then get a partial object, or {} if nothing was
        // added.
        try {
            info.put("app_version_number", DeviceUtils.getAppVersionNumber(mContext))
            info.put("channel", DeviceUtils.getChannel(mContext))
            info.put("country", DeviceUtils.getCountry(mContext))
            info.put("did", DeviceUtils.getDid(mContext))
            val locale = mContext.resources.configuration.locale
            val language = locale.language
            // Only the language part of the locale is sent, lower-cased. For example, a locale of
            // en_US yields "en".
            info.put("lang", language.lowercase(Locale.getDefault()))
            info.put("net_type", DeviceUtils.getNetType(mContext))
            info.put("phone_model", Build.MODEL)
            info.put("system_version_name", Build.VERSION.RELEASE)
            // user_type is taken from the buy-channel bean's userType.
            info.put("user_type", teldeVexBean.userType)
        } catch (e: JSONException) {
        }
        return info.toString()
    }

    fun GetGoogleAdIDBridge(): String {
        return GoogleAdIdHelper.getGoogleAdID(mContext)
    }

    fun GetVersionCodeBridge(): Int {
        val packageName = mContext.packageName
        // Stays 0 when the package lookup fails, so Unity gets 0 instead of an exception.
        var versionCode = 0
        try {
            // Looks up this app's own package with flags 0 and reads the int versionCode field.
            versionCode = mContext.packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    override fun EnterMainSceneBridge() {
        // The observer map is read when the task runs, not when this is called, so an observer
        // registered or removed in between is affected. HashMap gives no fixed order among
        // observers. A null or empty map means nothing happens.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.EnterMainSceneBridge()
                }
            }
        }
    }

    override fun EnterGameBridge() {
        // Same post-then-notify-all pattern as EnterMainSceneBridge: each registered observer gets
        // the call once per posted task.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.EnterGameBridge()
                }
            }
        }
    }

    override fun FinishLoadingBridge() {
        // Runs on the main thread after any tasks posted earlier, so observers see this after
        // earlier bridge events from the same queue.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.FinishLoadingBridge()
                }
            }
        }
    }

    override fun PlayAdsBridge(level: Int, entrance: String) {
        // level and entrance are captured by the lambda, so every observer receives the values
        // from this call even though it runs later.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.PlayAdsBridge(level, entrance)
                }
            }
        }
    }

    override fun QuitGameBridge() {
        // Only forwards the request to observers. Nothing here ends the process or the activity
        // itself.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.QuitGameBridge()
                }
            }
        }
    }

    override fun LoadAdsBridge() {
        // Posted like the other events. With no observers registered, the request is dropped.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.LoadAdsBridge()
                }
            }
        }
    }

    override fun WatchVideoBridge() {
        // Observers are called in sequence inside one task. An exception from one stops the rest
        // for this call.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.WatchVideoBridge()
                }
            }
        }
    }

    override fun SetBannerActiveBridge(active: Boolean) {
        // active is captured at call time. Two quick calls reach observers in the same order,
        // because both tasks go to the one main-thread queue.
        mHandler.post {
            if (mObservers != null && !mObservers!!.isEmpty()) {
                val iterator = mObservers!!.values.iterator()
                while (iterator.hasNext()) {
                    val observer = iterator.next()
                    observer!!.SetBannerActiveBridge(active)
                }
            }
        }
    }

    fun notifyBaseDataUpdate() {
        // When the game has not been entered, the message is dropped, not queued, so Unity never
        // receives the update for that call.
        if (BridgeImpl.gameEntered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifyBaseDataUpdate", "")
        }
    }

    fun notifyOpenAdsShow() {
        // Same gameEntered check as notifyBaseDataUpdate, with an empty argument string.
        if (BridgeImpl.gameEntered) {
            UnityPlayer.UnitySendMessage("PlatformToUnity", "NotifyOpenAdsShow", "")
        }
    }

    /**
     * statisticObject must not be null. The !! runs inside the posted task, so a null fails on the
     * main thread, not at the caller.
     */
    fun Upload103Bridge(operationCode: String, statisticObject: String?, entrance: String, tab: String, remark: String) {
        // StatsReporter runs later on the main thread, in post order with the observer events, so
        // this call returns before the report is made.
        mHandler.post {
            StatsReporter.report(operationCode, statisticObject!!, entrance, tab, remark)
        }
    }

    // Only posts an empty task to the main thread.
    fun GetMidValue() {
        mHandler.post { }
    }

    // Only posts an empty task to the main thread.
    fun GetUserInfo() {
        mHandler.post { }
    }


    fun GetABDataByIdBridge(remoteId: Int): String {
        // Returned unchanged for any remoteId without a branch below, so unknown ids yield an
        // empty string.
        var data = ""
        // Delegated property: reading eventValue goes through PrefsDelegate with key
        // key_event_data plus the id, defaulting to "". For example, id 942 gives
        // key_event_data942.
        val eventValue: String by PrefsDelegate("key_event_data$remoteId", "")
        // A stored empty string counts as absent, so the id falls through to the built-in
        // defaults.
        if (eventValue != "") {
            //如果可以读取到远程配置的数值，优先用远程配置的；
            return eventValue
        }

        // isNatureUser is true when channelSource differs from "organic". The match is exact and
        // case-sensitive.
        val isNatureUser = !TeldeVexApi.getTeldeVexBean(GameApplication.getAppContext()).channelSource.equals("organic")
        // For 728, a channelSource of exactly "organic" gives switch "0", and any other value,
        // such as "Organic", gives "1". Other ids ignore isNatureUser, though the bean has already
        // been read for them.
        if (remoteId == 728) {
            if (isNatureUser) {
                data = "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"switch\":\"1\"}]"
            } else {
                data = "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"switch\":\"0\"}]"
            }
        } else if (remoteId == 942) {
            // Single-element array, like most ids here. Only 943, 944, 945 and 657 return several
            // rows.
            data =
                "[{\"cfg_tb_id\":0," + "\"cfg_id\":0,\"sync_interval\":1000,\"init_nickel\":300,\"full_nickel\":150,\"cd_nickel\":10,\"offline_full_nickel\":100,\"cash_threshold\":500000,\"cash_slot_threshold\":500000}]"
        } else if (remoteId == 943) {
            // The slot_weight values sum to 100 and the slot_weight2 values to 103. slot_key 10
            // has weight 0 in both.
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"slot_key\":0,\"slot_type\":0,\"slot_count\":0,\"slot_weight\":28,\"slot_weight2\":31}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30797,\"slot_key\":1,\"slot_type\":1,\"slot_count\":10,\"slot_weight\":12,\"slot_weight2\":12}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30799,\"slot_key\":2,\"slot_type\":2,\"slot_count\":20,\"slot_weight\":6,\"slot_weight2\":6}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30801,\"slot_key\":3,\"slot_type\":3,\"slot_count\":1,\"slot_weight\":10,\"slot_weight2\":10}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30763,\"slot_key\":4,\"slot_type\":4,\"slot_count\":100,\"slot_weight\":2,\"slot_weight2\":2}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30765,\"slot_key\":5,\"slot_type\":5,\"slot_count\":50,\"slot_weight\":5,\"slot_weight2\":5}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30767,\"slot_key\":6,\"slot_type\":6,\"slot_count\":20,\"slot_weight\":15,\"slot_weight2\":15}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30769,\"slot_key\":7,\"slot_type\":7,\"slot_count\":1,\"slot_weight\":10,\"slot_weight2\":10}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30771,\"slot_key\":8,\"slot_type\":8,\"slot_count\":1,\"slot_weight\":10,\"slot_weight2\":10}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30773,\"slot_key\":9,\"slot_type\":9,\"slot_count\":1,\"slot_weight\":2,\"slot_weight2\":2}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30775,\"slot_key\":10,\"slot_type\":10,\"slot_count\":0,\"slot_weight\":0,\"slot_weight2\":0}]"
        } else if (remoteId == 944) {
            // rate_weight totals 80 over six rows. rate_multiple rises 2, 5, 10, 20, 50, 100 while
            // token_group falls from 6 to 1 and cash_group rises from 7 to 12.
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"rate_key\":1,\"rate_multiple\":2,\"rate_weight\":20,\"token_group\":6,\"cash_group\":7}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30805,\"rate_key\":2,\"rate_multiple\":5,\"rate_weight\":15,\"token_group\":5,\"cash_group\":8}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30807,\"rate_key\":3,\"rate_multiple\":10,\"rate_weight\":15,\"token_group\":4,\"cash_group\":9}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30809,\"rate_key\":4,\"rate_multiple\":20,\"rate_weight\":10,\"token_group\":3,\"cash_group\":10}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30811,\"rate_key\":5,\"rate_multiple\":50,\"rate_weight\":10,\"token_group\":2,\"cash_group\":11}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30813,\"rate_key\":6,\"rate_multiple\":100,\"rate_weight\":10,\"token_group\":1,\"cash_group\":12}]"
        } else if (remoteId == 945) {
            // reward_weight totals 10000 across all rows. Rows are not in reward_key order, and
            // reward_key 33 has weight 0.
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"reward_key\":36,\"reward_goods\":4036,\"reward_weight\":4}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18888,\"reward_key\":35,\"reward_goods\":4035,\"reward_weight\":4}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18887,\"reward_key\":34,\"reward_goods\":4034,\"reward_weight\":4}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18886,\"reward_key\":33,\"reward_goods\":4033,\"reward_weight\":0}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18885,\"reward_key\":32,\"reward_goods\":4032,\"reward_weight\":9}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18884,\"reward_key\":31,\"reward_goods\":4031,\"reward_weight\":9}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18883,\"reward_key\":30,\"reward_goods\":4030,\"reward_weight\":9}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18882,\"reward_key\":29,\"reward_goods\":4029,\"reward_weight\":9}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18881,\"reward_key\":28,\"reward_goods\":4028,\"reward_weight\":19}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18880,\"reward_key\":27,\"reward_goods\":4027,\"reward_weight\":19}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18879,\"reward_key\":26,\"reward_goods\":4026,\"reward_weight\":19}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18878,\"reward_key\":25,\"reward_goods\":4025,\"reward_weight\":19}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18877,\"reward_key\":24,\"reward_goods\":4024,\"reward_weight\":39}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18876,\"reward_key\":23,\"reward_goods\":4023,\"reward_weight\":39}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18875,\"reward_key\":22,\"reward_goods\":4022,\"reward_weight\":39}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18874,\"reward_key\":21,\"reward_goods\":4021,\"reward_weight\":39}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18873,\"reward_key\":20,\"reward_goods\":4020,\"reward_weight\":78}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18872,\"reward_key\":19,\"reward_goods\":4019,\"reward_weight\":78}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18871,\"reward_key\":18,\"reward_goods\":4018,\"reward_weight\":78}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18870,\"reward_key\":17,\"reward_goods\":4017,\"reward_weight\":78}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18865,\"reward_key\":3,\"reward_goods\":4003,\"reward_weight\":1272}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18864,\"reward_key\":4,\"reward_goods\":4004,\"reward_weight\":1252}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18863,\"reward_key\":5,\"reward_goods\":4005,\"reward_weight\":626}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18862,\"reward_key\":6,\"reward_goods\":4006,\"reward_weight\":626}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18861,\"reward_key\":7,\"reward_goods\":4007,\"reward_weight\":626}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18860,\"reward_key\":8,\"reward_goods\":4008,\"reward_weight\":626}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18859,\"reward_key\":9,\"reward_goods\":4009,\"reward_weight\":313}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18858,\"reward_key\":10,\"reward_goods\":4010,\"reward_weight\":313}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18857,\"reward_key\":11,\"reward_goods\":4011,\"reward_weight\":313}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18856,\"reward_key\":12,\"reward_goods\":4012,\"reward_weight\":313}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18855,\"reward_key\":13,\"reward_goods\":4013,\"reward_weight\":156}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18854,\"reward_key\":14,\"reward_goods\":4014,\"reward_weight\":156}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18853,\"reward_key\":15,\"reward_goods\":4015,\"reward_weight\":156}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18852,\"reward_key\":16,\"reward_goods\":4016,\"reward_weight\":156}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18851,\"reward_key\":2,\"reward_goods\":4002,\"reward_weight\":1252}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":18850,\"reward_key\":1,\"reward_goods\":4001,\"reward_weight\":1252}]"
        } else if (remoteId == 957) {
            // One row holding both redeem pairs. The token and cash costs sit in the same object,
            // not in separate arrays.
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"token_redeem_cost\":3000000,\"token_redeem_value\":100,\"cash_redeem_cost\":200,\"cash_redeem_value\":200}]"
        } else if (remoteId == 965) {
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"placeholder_switch\":\"1\",\"first_time\":1,\"interval_time\":5,\"cash_multiple\":2,\"coin_multiple\":5}]"
        } else if (remoteId == 958) {
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"daily_reward_base\":1000,\"daily_reward_multiple\":\"1,2,3,4,5,6,10\",\"daily_reward_cash\":5,\"online_reward_base\":100,\"online_reward_multiple\":\"1,2,5,10\"}]"
        } else if (remoteId == 657) {
            // All three rows share ad_switch "1", ad_split 120 and finish_after_show 1. They
            // differ only in ad_click_area (4, 2, 0) and style (1, 2, 3).
            data =
                "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"ad_switch\":\"1\",\"ad_split\":120,\"ad_click_area\":4,\"finish_after_show\":1,\"style\":1}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30247,\"ad_switch\":\"1\",\"ad_split\":120,\"ad_click_area\":2,\"finish_after_show\":1,\"style\":2}," +
                        "{\"cfg_tb_id\":0,\"cfg_id\":30249,\"ad_switch\":\"1\",\"ad_split\":120,\"ad_click_area\":0,\"finish_after_show\":1,\"style\":3}]"
        }else if (remoteId == 638){
            data = "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"subscribe_switch\":\"1\",\"subscribe_style\":0,\"bubble_cd\":60,\"bubble_logic\":1}]"
        }
        else if (remoteId == 1159){
            data = "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"shop_switch\":\"1\",\"ticketlimited\":\"9008\"}]"
        }
        else if (remoteId == 842){
            data = "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"switch_norm\":\"0\"}]"
        }else if (remoteId == 1407){
            // Both ent_ switches are "0", and popup_link and the three video_replace fields are
            // empty strings.
            data = "[{\"cfg_tb_id\":0,\"cfg_id\":0,\"static_link\":\"https://aios.soinluck.com/scene?sk=YOUR_SCENE_KEY&lzdid=\",\"popup_link\":\"\",\"video_replace_link\":\"\",\"ent_popup_switch\":\"0\",\"video_replace_1\":\"\",\"video_replace_2\":\"\",\"video_replace_3\":\"\",\"ent_static_switch\":\"0\"}]"
        }
        // Every branch returns a JSON array as a string. The caller must parse it, since nothing
        // here checks it.
        return data
    }

    fun registerObserver(key: String?, observer: MainGameBridge?) {
        // A null observer, or a null or empty key, is ignored without any signal to the caller.
        if (observer == null) {
            return
        }
        if (TextUtils.isEmpty(key)) {
            return
        }
        if (null == mObservers) {
            // The map is created lazily on the first valid registration, so it stays null until
            // then.
            mObservers = HashMap()
        }
        try {
            // The !! on key cannot fail, because TextUtils.isEmpty already rejected null.
            // Registering again under the same key replaces the earlier observer.
            mObservers!!.put(key!!, observer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unRegisterObserver(key: String?): Boolean {
        // Returns true only when the key was present. A null or empty key, no map yet, or an
        // unknown key all give false.
        if (TextUtils.isEmpty(key)) {
            return false
        }
        if (mObservers != null) {
            if (mObservers!!.remove(key) != null) {
                return true
            }
        }
        return false
    }

    fun clearAllObserver() {
        // Empties the map but keeps the instance, so later registrations reuse it. Before any
        // registration, this does nothing.
        if (mObservers != null) {
            mObservers!!.clear()
        }
    }

    fun IsFirstInstallBridge(): Boolean {
        // A userType of 0 counts as first install, and any other value gives false.
        return AdSettings.userType == 0
    }

    /**
     * The safe call yields null when there is no ad session, and comparing with == true turns that
     * null into false, just like a session that reports not loaded.
     */
    fun IsVideoHasLoadBridge(): Boolean = AdManager.adSession?.isLoaded() == true

    fun openUnityLog(openLog: Boolean) {
        // Called directly, not posted to the handler, and without the gameEntered check used by
        // notifyBaseDataUpdate. The flag goes as "1" or "0".
        UnityPlayer.UnitySendMessage("PlatformToUnity", "UnityLog", if (openLog) "1" else "0")
    }

    fun sendResponseToUnity(arg: String) {
        // arg goes to the Response method unchanged, on the calling thread.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "Response", arg)
    }

    fun setUseNetTime(use: Boolean) {
        // Same "1"/"0" encoding as openUnityLog, sent to SetUseNetWorkTime.
        UnityPlayer.UnitySendMessage("PlatformToUnity", "SetUseNetWorkTime", if (use) "1" else "0")
    }

    fun setFirebaseAnalytics(firebaseAnalytics: FirebaseAnalytics) {
        mFirebaseAnalytics = firebaseAnalytics
    }

    fun UploadAfEvent(parameterName: String) {
        // The same event name goes to AppsFlyer and Firebase, both with no parameters. AppsFlyer
        // is called first, so if the Firebase field is unset, that event is already logged when
        // the read throws.
        AppsFlyerLib.getInstance().logEvent(mContext, parameterName, null)
        mFirebaseAnalytics.logEvent(parameterName, null)
    }

    // Only posts an empty task to the main thread.
    fun LaunchEvent(ids: String) {
        mHandler.post { }
    }

    // Only posts an empty task to the main thread.
    fun LaunchEvent2(ids: String) {
        mHandler.post { }
    }

    // Only posts an empty task to the main thread.
    fun OpenCheckView() {
        mHandler.post { }
    }

    // Only posts an empty task to the main thread.
    fun OpenPointView() {
        mHandler.post { }
    }

    // Only posts an empty task to the main thread.
    fun OpenDetail() {
        mHandler.post { }
    }

    // Only posts an empty task to the main thread.
    fun OpenScrollScene(num: Int) {
        mHandler.post { }
    }

    fun OpenUrlOnWebViewBridge(url: String) {
        // UnityPlayerActivity.instance serves as both the Intent's context and the activity that
        // starts it, so it must be set when this runs; the !! below throws otherwise. The URL
        // travels in the "url" extra.
        val activity = UnityPlayerActivity.instance
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("url", url)
        UnityPlayerActivity.instance!!.startActivity(intent)
    }

    //openInteractive
    fun OpenOKSpinInteractive() {
        // When the placement is not ready, the call does nothing and reports nothing back to
        // Unity.
        if (OkSpin.isInteractiveReady(SpinState.placementId)) {
            OkSpin.openInteractive(SpinState.placementId)
        }
    }
}
