/*
 * Holds all shared state for rewarded, interstitial and app-open ads and turns their outcomes into
 * strings for Unity: "103:<code>" for rewarded results and "108:<code>" for interstitial requests.
 * For rewarded ads, showRewardLoading either shows a loaded AdSession or opens the loading dialog.
 * AdEventHandler's callbacks and the 10-second rewardTimeoutTask then settle isRewardPending and
 * isAdClosed and send the result. For interstitials, applyConfig stores the interval, enabled flag
 * and minimum level, then loads. requestInterstitial counts each expected reply in
 * pendingEventCount, and either it or InterstitialCallback answers. For app-open ads, an
 * AppOpenCallback is attached to AppOpenManager, and its onShowed presents the ad.
 * appCompatActivity must be set first, because several paths dereference it with !!.
 */
package app.ads.manager

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.settings.AdSettings
import com.dorrovik.plinko.winner.game.ads.LoadingAdDialogFragment
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.fungame.advertisingsdk.R
import com.fungame.advertisingsdk.adsdk.view.CombinationAdLayout
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import common.util.NetUtils
import adsdk.AdCallback
import adsdk.AdConfig
import adsdk.abtest.StatsUtils
import adsdk.loader.AdRepository
import adsdk.loader.item.IronSourceAdItem
import adsdk.loader.item.MaxAdItem
import adsdk.interstitial.AdCloseListener
import adsdk.interstitial.AdDialog
import adsdk.scene.SceneAdModule as InterstitialSlot
import adsdk.player.AdPlayer
import adsdk.appopen.AppOpenManager
import adsdk.reward.AdSession

/**
 * 广告管理类，统一管理应用内的广告加载与展示逻辑。
 * 负责激励广告、插屏广告和开屏广告的加载与展示。
 */
object AdManager {

    /**
     * lateinit, so logAdImpression throws until this is assigned.
     */
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * The reward timeout is posted to this Handler, and AdEventHandler removes timeout Runnables
     * from it, so all of these must go through this single instance.
     */
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    // 激励广告会话对象
    var adSession: AdSession? = null

    // 激励广告是否待奖励
    var isRewardPending = false

    // 激励广告加载重试次数
    var adRetryCount = 0

    // 广告是否已关闭
    var isAdClosed = true

    // 奖励超时任务
    var rewardTimeoutTask: Runnable? = null

    // 广告加载超时任务
    var loadingTimeoutTask: Runnable? = null

    // 插屏广告展示间隔时间（秒）
    var adIntervalSeconds: Long = 90L

    // 为 false 时，未成功的插屏响应码改为 2000
    var interstitialEnabled: Boolean = true

    // 上次插屏广告展示时间戳
    var lastAdShownTimestamp: Long = 0L

    var isAdSetupDone: Boolean = false

    // 开屏广告是否正在展示
    var isOpenAdShowing: Boolean = false

    // 开屏广告加载重试次数
    var openAdRetryCount: Int = 0

    // 插屏广告最低展示等级
    var interstitialMinLevel: Int = 0

    // 插屏广告是否正在展示
    var isInterstitialShowing: Boolean = false

    // 插屏广告加载重试次数
    var interstitialRetryCount: Int = 0

    // 插屏广告插槽
    var interstitialSlot: InterstitialSlot? = null

    // 为 true 时不展示开屏广告
    var isClosingAd: Boolean = false

    /**
     * Used as the Context for connectivity checks, the AB lookup and the dialog's FragmentManager;
     * the load and show paths use !! on it.
     */
    var appCompatActivity: AppCompatActivity? = null

    var pendingAdResult: Boolean = false

    // 等待回调给 Unity 的插屏请求数
    var pendingEventCount: Int = 0

    /**
     * 加载开屏广告的入口方法
     */
    fun loadAppOpenAd(config: AdConfig) {
        val level: Int = config.level // 获取配置中的等级

        // 等级不低于 1 且 AdSettings.isAdDisabled 为 true 时，不加载开屏广告
        if (level >= 1) {
            if (AdSettings.isAdDisabled) {
                return
            }
        }

        val appOpenManager = AppOpenManager.getInstance()
        val appOpenAdCallback = AppOpenCallback()
        // Dereferenced before the isEnabled check, so a missing activity throws even when app-open
        // ads are disabled.
        val activity = appCompatActivity!!

        if (!appOpenManager.isEnabled) {
            // A disabled manager is routed to AppOpenCallback.onFailed, which retries through
            // reloadAppOpenAd until openAdRetryCount reaches 10.
            appOpenAdCallback.onFailed()
            return
        }

        if (!appOpenManager.canShow) return

        appOpenManager.activity = activity
        appOpenManager.callback = appOpenAdCallback

        // A load is started only when the repository has no loaded ad for this id, but a preload
        // is requested either way.
        if (AdRepository.getInstance().getLoadedAd(appOpenManager.adId) == null) {
            appOpenManager.load()
        }
        AdRepository.getInstance().preload(appOpenManager.adId)
    }

    /**
     * 记录广告展示事件到 Firebase
     */
    fun logAdImpression(bundle: Bundle) {
        mFirebaseAnalytics.logEvent("ad_impression", bundle)
    }

    /**
     * 重新加载开屏广告
     */
    fun reloadAppOpenAd() {
        // Same steps as loadAppOpenAd without the level gate; AppOpenCallback.onFailed calls it
        // for retries.
        val appOpenManager = AppOpenManager.getInstance()
        val appOpenAdCallback = AppOpenCallback()
        val activity = appCompatActivity!!

        if (!appOpenManager.isEnabled) {
            appOpenAdCallback.onFailed()
        } else if (appOpenManager.canShow) {
            appOpenManager.activity = activity
            appOpenManager.callback = appOpenAdCallback
            if (AdRepository.getInstance().getLoadedAd(appOpenManager.adId) == null) {
                appOpenManager.load()
            }
            AdRepository.getInstance().preload(appOpenManager.adId)
        }
    }

    /**
     * 通知 Unity 发送奖励视频播放结果
     */
    fun sendAdResult(isRewarded: Boolean, event: String?) {
        val unityEventHandler: UnityEventHandler = UnityEventHandler.getInstance()
        // Example: (true, anything) sends "103:1", (false, "2") sends "103:2", and (false, null)
        // sends "103:null" through string concatenation.
        unityEventHandler.sendResponseToUnity("103:" + (if (isRewarded) 1 else event))
    }

    /**
     * 应用广告配置并加载插屏广告
     */
    fun applyConfig(config: AdConfig) {
        // Stored in seconds; requestInterstitial multiplies by 1000 to compare with milliseconds,
        // so 90 means 90000 ms.
        this.adIntervalSeconds = config.interval.toLong()
        this.interstitialEnabled = config.enabled
        this.interstitialMinLevel = config.level
        this.loadInterstitial()
    }

    /**
     * 会话存在时调用其 close()
     */
    fun closeSession() {
        adSession?.close()
    }

    /**
     * 插屏广告未就绪时加载插屏广告
     */
    fun loadInterstitial() {
        val slot = interstitialSlot ?: return
        if (!slot.enabled) return

        // 如果对话框已显示，直接返回
        if (slot.dialog?.isShowing == true) {
            return
        }

        // 检查广告是否已准备好
        val ad = AdRepository.getInstance().getAd(slot.adId)
        // Readiness is checked per item type: type 102 asks the slot's maxAd, type 150 asks
        // IronSource globally, and other types ask the item itself. No item counts as not ready.
        val isReady = if (ad != null) {
            when (ad.type) {
                // AppLovin MAX
                102 -> slot.maxAd?.isReady ?: false
                // IronSource
                150 -> IronSource.isInterstitialReady()
                else -> ad.isReady
            }
        } else {
            false
        }

        if (isReady) return // 广告已准备好，什么都不做

        // 广告未准备好 → 加载
        val callback = InterstitialCallback()
        val activity = appCompatActivity!!
        if (!slot.enabled) {
            callback.onFailed()
        } else if (slot.canLoad) {
            // The activity and callback are set before load() so that load events reach a fresh
            // InterstitialCallback.
            slot.activity = activity
            slot.callback = callback

            val loaded = AdRepository.getInstance().getLoadedAd(slot.adId)
            if (loaded == null) {
                slot.load()
            }
            // 预加载
            AdRepository.getInstance().preload(slot.adId)
        }
    }

    /**
     * 请求展示插屏广告
     * @param level 当前等级
     * @param entrance 广告展示入口标识
     */
    fun requestInterstitial(level: Int, entrance: String) {
        // Each request adds one and each sendInterstitialResult takes one, so every request
        // expects exactly one "108" reply.
        pendingEventCount++
        if (level < interstitialMinLevel) {
            // Below the minimum level the reply is "108:1000", or "108:2000" when
            // interstitialEnabled is false.
            sendInterstitialResult(false, 1000)
            return
        }

        // With no slot, control drops straight to the final "108:0" reply.
        if (interstitialSlot != null) {
            // 距上次展示未满间隔时间
            if (System.currentTimeMillis() - lastAdShownTimestamp < adIntervalSeconds * 1000) {
                // Example: with adIntervalSeconds 90 and the last show 30 s ago, 30000 < 90000, so
                // the request is refused.
                sendInterstitialResult(false, 1000)
                return
            }

            // While an interstitial is showing, only a load is attempted and the request is
            // answered at the end.
            if (!isInterstitialShowing) {
                // Stays true only when a show path ran. In that case the reply is left to
                // InterstitialCallback.
                var showStarted = true
                val slot = interstitialSlot!!
                // lastId is recorded before any readiness check, so it is set even when no show
                // follows.
                AdRepository.getInstance().lastId = slot.adId

                if (slot.enabled && slot.dialog?.isShowing != true) {
                    val ad = AdRepository.getInstance().getAd(slot.adId)
                    if (ad != null) {
                        when (ad.type) {
                            // AppLovin MAX
                            102 -> {
                                if (slot.maxAd != null && slot.maxAd!!.isReady()) {
                                    slot.maxAd!!.showAd()
                                } else {
                                    // When the slot's MAX ad is not ready, the repository item is
                                    // handed to the slot, marked used and shown in the store, then
                                    // released. The request then takes the load-and-reply path.
                                    slot.setAd((ad.getAd() as MaxAdItem).ad)
                                    ad.markUsed()
                                    AdRepository.getInstance().store.markShown(slot.adId)
                                    ad.release()
                                    showStarted = false
                                }
                            }

                            // IronSource
                            150 -> {
                                if (IronSource.isInterstitialReady()) {
                                    IronSource.showInterstitial()
                                } else {
                                    // Same handover as the MAX branch, using the IronSource item.
                                    slot.setAd((ad.getAd() as IronSourceAdItem).ad)
                                    ad.markUsed()
                                    AdRepository.getInstance().store.markShown(slot.adId)
                                    ad.release()
                                    showStarted = false
                                }
                            }

                            else -> {
                                if (ad.isReady) {
                                    val ctx = slot.activity
                                    // A missing or finishing activity means no dialog can be
                                    // built, so the request falls through to load and reply.
                                    if (ctx != null && !ctx.isFinishing) {
                                        val dialog = AdDialog(ctx)
                                        slot.dialog = dialog
                                        val layoutId = R.layout.adsdk_scene_ad_layout_style_one
                                        dialog.item = ad
                                        dialog.layout = LayoutInflater.from(dialog.context)
                                            .inflate(layoutId, dialog.parent, false) as CombinationAdLayout
                                        dialog.layout!!.bindAd(
                                            dialog.item,
                                            null,
                                            dialog.parent,
                                            R.id.right_enter
                                        )
                                        val closeView = dialog.layout!!.findViewById<View?>(R.id.ad_close)
                                        // The close view dismisses through AdCloseListener, and
                                        // the dialog is also its own dismiss listener.
                                        closeView?.setOnClickListener(AdCloseListener(dialog))
                                        dialog.setOnDismissListener(dialog)
                                        dialog.display()
                                        // The item is marked shown only after display() returns.
                                        ad.markShown()
                                    } else {
                                        showStarted = false
                                    }
                                } else {
                                    showStarted = false
                                }
                            }
                        }
                    } else {
                        showStarted = false
                    }
                } else {
                    showStarted = false
                }

                if (showStarted) {
                    // Restamping restarts the interval, so a request within adIntervalSeconds after
                    // this is refused.
                    lastAdShownTimestamp = System.currentTimeMillis()
                    return
                }
                // After a show fails to start, a load is attempted before the failure reply below.
                loadInterstitial()
            } else {
                loadInterstitial()
            }
        }
        // Reached when no slot exists or no show was started. Replies "108:0", or "108:2000" when
        // interstitialEnabled is false.
        if (pendingEventCount > 0) {
            // Skipped when the count is already 0, so a request that InterstitialCallback has
            // already answered gets no second reply.
            sendInterstitialResult(false, 0)
        }
    }

    /**
     * 发送插屏广告事件响应给 Unity
     */
    fun sendInterstitialResult(isSuccess: Boolean, failureCode: Int) {
        // E.g. (false, 1000) sends "108:1000", or "108:2000" when interstitialEnabled is false.
        // Success always sends "108:1".
        var code = failureCode
        // 未成功且 interstitialEnabled 为 false 时改用 2000
        if (!isSuccess && !interstitialEnabled) {
            code = 2000
        }
        val eventCode: Int = if (isSuccess) {
            1
        } else {
            code
        }

        val unityHandler = UnityEventHandler.getInstance()
        unityHandler.sendResponseToUnity("108:$eventCode")
        // The count is clamped so it never goes below 0.
        if (pendingEventCount > 0) {
            pendingEventCount--
        }
    }

    /**
     * 按 AB 配置中的 reward_virtual_id 发放虚拟奖励
     */
    fun grantVirtualReward() {
        // Reads the AB value under server id 772 and key reward_virtual_id, with 0 as the default.
        // It is truncated to Int and passed to the store's markRewarded.
        val stats = StatsUtils.getInstance(appCompatActivity)
        val id = stats.getAbValueByServerIdAndKey(772, "reward_virtual_id", 0)
        val product = id.toInt()
        AdRepository.getInstance().store.markRewarded(product)
    }

    /**
     * 展示激励广告；未加载时请求加载并显示加载对话框
     */
    fun showRewardLoading() {
        val session = adSession ?: run {
            // With no session the caller gets "103:0" at once and nothing else changes.
            sendAdResult(false, "0")
            return
        }

        // 如果存在加载超时任务，移除它
        loadingTimeoutTask?.let { mainHandler.removeCallbacks(it) }

        // The loading timeout has already been removed above, whichever branch runs.
        if (session.isLoaded()) {
            if (session.show()) {
                // 广告已展示，启动奖励超时计时器（10秒）
                isRewardPending = true
                isAdClosed = false

                // One Runnable is created lazily and reused for every show. If AdEventHandler's
                // onAdOpened or onAdHidden does not remove it within 10 s, grantRewardAfterTimeout
                // sends "103:0" and grants the virtual reward.
                if (rewardTimeoutTask == null) {
                    rewardTimeoutTask = Runnable {
                        grantRewardAfterTimeout()
                    }
                }

                mainHandler.postDelayed(rewardTimeoutTask!!, 10_000L)
            } else {
                // 广告展示失败，通知 Unity 失败
                sendAdResult(false, "0")
                // A failed show is reported first, then the session is closed.
                closeSession()
            }
        } else {
            // 检查网络是否可用
            var isConnected = true
            val context: Context? = appCompatActivity
            if (context != null) {
                try {
                    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = cm.activeNetworkInfo
                    if (networkInfo == null || !networkInfo.isConnected) {
                        isConnected = false
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    isConnected = false
                }
            } else {
                isConnected = false
            }

            if (!isConnected) {
                sendAdResult(false, "0")
                return
            }

            // The session is closed before the dialog is shown. AdEventHandler.onLoadFinished
            // later dismisses the dialog and shows the ad.
            closeSession()
            try {
                // The added and visible check keeps a second dialog from stacking. If show throws,
                // Unity gets "103:0".
                if (!LoadingAdDialogFragment.INSTANCE.isAdded && !LoadingAdDialogFragment.INSTANCE.isVisible) {
                    // The activity is dereferenced with !!; any exception from this call is caught
                    // below and reported as "103:0".
                    LoadingAdDialogFragment.INSTANCE.show(
                        appCompatActivity!!.supportFragmentManager,
                        "LoadingAdDialogFragment"
                    )
                }
            } catch (e: Exception) {
                sendAdResult(false, "0")
            }
        }
    }

    /**
     * 处理奖励超时
     */
    fun grantRewardAfterTimeout() {
        // The reply is sent first. The latch is then closed, so a late onAdRewarded or onAdClose
        // sends nothing more.
        sendAdResult(false, "0")
        isAdClosed = true
        isRewardPending = false
        grantVirtualReward()
    }

    /**
     * 奖励仍待定时向 Unity 回调结果 0
     */
    fun notifyRewardIfPending() {
        // Acts only between a successful show and its settlement. Example: right after
        // showRewardLoading's show() this sends "103:0"; after onAdRewarded, isRewardPending is
        // false and nothing is sent.
        if (isRewardPending && !isAdClosed) {
            sendAdResult(false, "0")
            isAdClosed = true
            isRewardPending = false
        }
    }

    /**
     * 开屏广告回调类
     */
    class AppOpenCallback : AdCallback() {

        override fun onShowed() {
            // When isClosingAd is true the whole callback is skipped, including the
            // isOpenAdShowing flag.
            if (!isClosingAd) {
                // 设置广告展示状态
                isOpenAdShowing = true
                // 通知 Unity 展示开屏广告
                val unity = UnityEventHandler.getInstance()
                unity.notifyOpenAdsShow()
                val appOpenManager = AppOpenManager.getInstance()
                if (appOpenManager.isEnabled) {
                    val repo = AdRepository.getInstance()
                    val item = repo.getAd(appOpenManager.adId)
                    if (item != null) {
                        val type = item.type
                        // Item type 41 is cast to AppOpenAd and shown on the manager's activity.
                        // Type 185 goes through AdPlayer, which checks readiness with or without
                        // the placement depending on isPlayer.
                        if (type == 41) {
                            val admob = item.getAd()
                            (admob as AppOpenAd).show(appOpenManager.activity)
                        } else if (type == 185 && appOpenManager.isPlayerEnabled) {
                            // 播放开屏广告
                            if (appOpenManager.isPlayer) {
                                val player = AdPlayer.Holder.instance
                                val activity = appOpenManager.activity
                                if (player.ad.isReady(player.placement)) {
                                    player.show(activity, 1)
                                }
                            } else {
                                val player = AdPlayer.Holder.instance
                                val activity = appOpenManager.activity
                                if (player.ad.isReady()) {
                                    player.show(activity, 1)
                                }
                            }
                        }
                    }
                }
            }
        }

        override fun onClosed() {
            isOpenAdShowing = false
        }

        override fun onFailed() {
            // Pre-increment: starting from 0, retries happen at counts 1 through 9 and stop at 10.
            // A failure with no network still uses up a count, and this object never resets the
            // counter.
            if (++openAdRetryCount < 10) {
                if (NetUtils.isNetworkAvailable(appCompatActivity)) {
                    reloadAppOpenAd()
                }
            }
        }
    }

    /**
     * 插屏广告回调类
     * 继承 AdCallback，用于监听插屏广告生命周期事件
     */
    class InterstitialCallback : AdCallback() {

        /**
         * With one request outstanding, the reply is sent here on show as "108:0", or "108:2000"
         * when interstitials are disabled. onClosed and onRewarded then find the count at 0 and
         * stay silent.
         */
        override fun onShowed() {
            // 设置插屏广告正在展示的状态为 true
            isInterstitialShowing = true
            // 重置插屏广告失败重试次数为 0
            interstitialRetryCount = 0
            // 如果有等待响应的事件，则发送响应
            if (pendingEventCount > 0) {
                sendInterstitialResult(false, 0)
            }
        }

        /**
         * The next load starts before any pending request is answered with success.
         */
        override fun onClosed() {
            // 设置插屏广告正在展示的状态为 false
            isInterstitialShowing = false
            // 重新加载插屏广告
            loadInterstitial()
            // 如果有等待响应的事件，则发送成功响应
            if (pendingEventCount > 0) {
                sendInterstitialResult(true, 0)
            }
        }

        override fun onRewarded() {
            // 如果有等待响应的事件，则发送成功响应
            if (pendingEventCount > 0) {
                sendInterstitialResult(true, 0)
            }
        }

        /**
         * The failure is replied to first, then a reload is attempted. Only onShowed resets the
         * counter, so after 10 failures in a row this stops reloading.
         */
        override fun onFailed() {
            // 如果有等待响应的事件，则发送失败响应
            if (pendingEventCount > 0) {
                sendInterstitialResult(false, 0)
            }
            // 插屏广告失败，重置状态
            isInterstitialShowing = false
            // 增加插屏广告失败重试次数
            interstitialRetryCount++

            // 如果重试次数未达到上限且网络可用，则重新加载广告
            if (interstitialRetryCount < 10 && NetUtils.isNetworkAvailable(appCompatActivity)) {
                loadInterstitial()
            }
        }
    }
}
