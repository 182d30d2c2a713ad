/*
 * Turns the rewarded AdSession's listener callbacks into changes to AdManager's shared state and
 * "103:" replies to Unity. It reads and writes isRewardPending, isAdClosed and adRetryCount, and
 * cancels the two timeout Runnables queued on AdManager.mainHandler. The order in which the
 * session fires these callbacks therefore decides which result reaches Unity. isAdClosed works as
 * a latch: once it is true, onAdRewarded and the posted reply in onAdClose stay silent.
 * onLoadFinished connects the loading dialog opened by AdManager.showRewardLoading to actually
 * showing the ad.
 */
package app.ads.manager

import android.content.Context
import android.net.ConnectivityManager
import com.dorrovik.plinko.winner.game.ads.LoadingAdDialogFragment
import adsdk.reward.AdSession

/**
 * 广告事件回调处理类，实现 AdSession.Listener 接口。
 * 用于响应激励广告加载、展示、关闭及奖励事件。
 */
class AdEventHandler : AdSession.Listener {

    override fun onAdOpened() {
        // 广告已加载时调用会话的 close()
        if (AdManager.adSession!!.isLoaded()) {
            AdManager.closeSession()
        }

        // 取消奖励超时任务
        AdManager.rewardTimeoutTask?.let { AdManager.mainHandler.removeCallbacks(it) }

        // 重置状态
        AdManager.isRewardPending = false
        // Setting the latch here stops onAdRewarded from sending "103:1" and onAdClose from
        // posting "103:2" afterwards; the reply sent here is "103:0", followed by the virtual
        // reward.
        AdManager.isAdClosed = true

        // 回调失败结果
        AdManager.sendAdResult(false, "0")

        // 发放虚拟奖励
        AdManager.grantVirtualReward()
    }

    /**
     * Reopening the latch means a later onAdClose posts "103:2" unless onAdRewarded has replied
     * first.
     */
    override fun onAdHidden() {
        // 广告隐藏时重置标志
        AdManager.isAdClosed = false

        // 取消奖励超时和加载超时任务
        AdManager.rewardTimeoutTask?.let { AdManager.mainHandler.removeCallbacks(it) }
        AdManager.loadingTimeoutTask?.let { AdManager.mainHandler.removeCallbacks(it) }
    }

    /**
     * The counter goes up on every failure and only onLoadFinished resets it. Example: when the
     * count goes from 9 to 10, the whole block is skipped, so from then on a failure sends nothing
     * to Unity.
     */
    override fun onLoadFailed() {
        // 增加重试计数器
        AdManager.adRetryCount++

        if (AdManager.adRetryCount < 10) {
            // When the session already reports loaded, no retry is attempted and the code falls
            // through to "103:0".
            if (!AdManager.adSession!!.isLoaded()) {
                // 检查网络是否可用
                var canRetry = true
                val context = AdManager.appCompatActivity
                // A missing activity or any exception during the connectivity lookup is treated as
                // no network, so the failure is reported instead of retried.
                if (context != null) {
                    try {
                        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = cm.activeNetworkInfo
                        if (networkInfo == null || !networkInfo.isConnected) {
                            canRetry = false
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        canRetry = false
                    }
                } else {
                    canRetry = false
                }

                // 网络可用时调用会话的 close() 后返回
                if (canRetry) {
                    // On the retry path only close() is called and Unity gets no reply for this
                    // failure.
                    AdManager.closeSession()
                    return
                }
            }

            // 否则认为是广告失败
            AdManager.sendAdResult(false, "0")
        }
    }

    override fun onAdClose() {
        // 广告未加载时调用会话的 close()
        if (!AdManager.adSession!!.isLoaded()) {
            AdManager.closeSession()
        }

        // 如果结果尚未回调，则在主线程回调结果码 2
        if (!AdManager.isAdClosed) {
            AdManager.mainHandler.post {
                sendAdFailed()
            }
            AdManager.isAdClosed = true
        }

        // 如果奖励仍待定，则回调结果码 2 并标记已关闭
        if (AdManager.isRewardPending) {
            AdManager.sendAdResult(false, "2")
            AdManager.isAdClosed = true
        }

        // 重置奖励待定标志
        AdManager.isRewardPending = false
    }

    /**
     * Success is reported only while the latch is open. Example: after onAdOpened or
     * grantRewardAfterTimeout has set isAdClosed, no "103:1" is sent.
     */
    override fun onAdRewarded() {
        // 广告成功播放，重置奖励待定标志
        AdManager.isRewardPending = false

        // 如果广告尚未被关闭，则回调成功结果
        if (!AdManager.isAdClosed) {
            AdManager.sendAdResult(true, "0")
            AdManager.isAdClosed = true
        }
    }

    override fun onAdIdle() {
    }

    /**
     * Acts only while the dialog shown by showRewardLoading is still attached and visible.
     * Otherwise the loaded ad is left for a later showRewardLoading call and only the retry
     * counter is reset.
     */
    override fun onLoadFinished(visible: Boolean) {
        // 广告加载完成，重置重试计数器
        AdManager.adRetryCount = 0

        // 如果加载对话框已添加且可见，则关闭对话框并展示广告
        if (LoadingAdDialogFragment.INSTANCE.isAdded() && LoadingAdDialogFragment.INSTANCE.isVisible) {
            AdManager.loadingTimeoutTask?.let {
                AdManager.mainHandler.removeCallbacks(it)
            }
            LoadingAdDialogFragment.INSTANCE.dismissAllowingStateLoss()
            AdManager.adSession!!.show()
            // The flags are set as in showRewardLoading's success path, but no 10-second reward
            // timeout is queued here.
            AdManager.isRewardPending = true
            AdManager.isAdClosed = false
        }
    }

    companion object {
        /**
         * 发送广告结果码 2（由 onAdClose 投递到主线程）
         */
        fun sendAdFailed() {
            AdManager.sendAdResult(false, "2")
        }
    }
}
