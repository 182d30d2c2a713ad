/*
 * Starts the TeldeVexApi, AdSdkApi and StatsSdk SDKs once per process, and keeps their channel
 * data in step when TeldeVex data changes. initSdk builds the TeldeVex params and flags existing
 * users. It starts TeldeVexApi and registers onTeldeVexUpdate, then feeds the TeldeVex bean and
 * stored first-launch time into ClientParams and the stats config. Finally it saves the current
 * versionCode for the next run. onTeldeVexUpdate reports channel and purchaser events at most once
 * each per process, and pushes the current channel to the ad SDK and to a running stats SDK.
 */
package app.teldevex

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import app.adsdk.core.client.params.ClientParams
import app.adsdk.core.debug.log.DebugLog
import app.adsdk.device.DeviceIds
import app.bridge.BridgeImpl
import app.settings.AdSettings
import app.plinko.game.sdk.setup.settings.ChannelUtils
import app.plinko.game.sdk.setup.settings.EventBusHolder
import app.stats.StatsReporter
import app.statsdk.core.StatsConfig
import app.statsdk.core.StatsSdk
import app.statsdk.core.upload.StatsUploader
import com.dorrovik.plinko.winner.game.GameApplication
import com.dorrovik.plinko.winner.game.R
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.teldevex.TeldeVexApi
import com.cs.bd.teldevex.BuySdkInitParams

object SdkInitializer {

    /**
     * Read when the object is first touched, so GameApplication must have its context and app set
     * by then, or app!! throws.
     */
    private val appContext = GameApplication.getAppContext()
    private val application = GameApplication.app!!

    private var initialized = false
    /**
     * In-memory gates for the one-time plinko_teldevex and plinko_ab reports; they start at 0
     * again in each new process.
     */
    private var abReported = 0
    private var teldeVexReported = 0

    fun initSdk() {
        if (initialized) return
        initialized = true

        // The function id string must parse as an integer, or toInt throws after initialized was
        // already set to true.
        val teldeVexParamBuilder = BuySdkInitParams.Builder(
            appContext.resources.getString(R.string.sdk_channel_code),
            appContext.getString(R.string.fungame_45function_id).toInt(),
            appContext.getString(R.string.statistics_pid),
            BuySdkInitParams.IProtocal19Handler {
                onProtocol19()
            },
            false,
            appContext.getString(R.string.g48_api_id),
            appContext.getString(R.string.g48_api_key)
        )
        teldeVexParamBuilder.isApkUpLoad45(true)
        teldeVexParamBuilder.upLoad45Imediately(true)

        val sdkInitialized = AdSettings.getSdkInitialized()

        // The stored flag makes this block run only on the first run with the SDK. There, a
        // non-zero last versionCode marks an earlier install: a fresh install reads 0, because the
        // version is only written at the end of initSdk.
        if (!sdkInitialized) {
            AdSettings.setSdkInitialized(true)
            // 判断是不是以前的用户,假设以前的旧用户versionCode一定不为0
            if (AdSettings.getLastVersionCode() != 0) {
                teldeVexParamBuilder.isOldUserWithoutSdk(true)
                teldeVexParamBuilder.oldTeldeVex("")
            }
        }
        DebugLog.setEnabled(false)

        TeldeVexApi.init(application, teldeVexParamBuilder.build())

        // 回调方法可能不是主线程
        TeldeVexApi.registerTeldeVexListener(appContext) {
            onTeldeVexUpdate(it)
        }

        AdSdkApi.setEnableLog(false)

        val teldeVexBean = TeldeVexApi.getTeldeVexBean(appContext)
        val teldeVex = teldeVexBean.teldeVex
        val channelType = teldeVexBean.channelType

        // On first launch the time is stored here, and ClientParams and the stats block get it.
        var firstLaunchTime = AdSettings.getFirstLaunchTime()

        if (firstLaunchTime == 0L) {
            firstLaunchTime = System.currentTimeMillis()
            AdSettings.setFirstLaunchTime(firstLaunchTime)
        }

        val clientParams = ClientParams(
            teldeVex,
            firstLaunchTime,
            ChannelUtils.isNewUser(appContext)
        )

        // 付费关系
        clientParams.channelType = channelType.toString()

        // Same pid lookup as ActivityLifecycleTracker; null on any failure and is passed to
        // AdSdkApi.initSDK as is.
        var processName: String?
        try {
            val pid = Process.myPid()
            val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            processName = activityManager.runningAppProcesses
                .firstOrNull { it.pid == pid }
                ?.processName
        } catch (e: Exception) {
            processName = null
        }

        AdSdkApi.initSDK(
            appContext,
            processName,
            DeviceIds.getUserId(appContext),
            DeviceIds.getDeviceId(appContext),
            appContext.resources.getString(R.string.sdk_channel_code),
            clientParams
        )

        // 球球统计
        val statisticsPid = appContext.getString(R.string.statistics_pid).toInt()
        val statisticsChannelId =
            appContext.resources.getInteger(R.integer.statistics_channel_id)
        // The first-launch time was stored above if missing, so this matches the value given to
        // ClientParams.
        val statisticsFirstLaunchTime = AdSettings.getFirstLaunchTime()
        val statisticsTeldeVexBean = TeldeVexApi.getTeldeVexBean(appContext)
        val statisticsTeldeVex = statisticsTeldeVexBean.teldeVex
        val statisticsChannelType = statisticsTeldeVexBean.channelType
        val statParamBuilder = StatsConfig.StatsConfigBuilder()
        statParamBuilder.cid = statisticsPid
        statParamBuilder.productId = statisticsChannelId
        statParamBuilder.teldeVex = statisticsTeldeVex
        statParamBuilder.channelType = statisticsChannelType
        statParamBuilder.isNewUser = ChannelUtils.isNewUser(appContext)
        statParamBuilder.firstLaunchTime = statisticsFirstLaunchTime
        statParamBuilder.debug = false
        StatsSdk.init(appContext, statParamBuilder.build())

        // onTeldeVexUpdate later registers a real callback through this same method.
        EventBusHolder.register(null)

        // 更新versionCode
        val packageName = appContext.packageName
        // Stays 0 if the package lookup fails, and the next run's old-user check then treats the
        // user as a fresh install.
        var versionCode = 0
        try {
            versionCode = appContext.packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        AdSettings.setLastVersionCode(versionCode)
    }

    /**
     * 新用户回调
     */
    private fun onTeldeVexUpdate(teldeVex: String) {
        // Channel values come from the bean re-read here, not from the teldeVex argument.
        val teldeVexBean = TeldeVexApi.getTeldeVexBean(appContext)
        val channel = teldeVexBean.teldeVex
        val channelType = teldeVexBean.channelType
        var eventName = "plinko_teldevex"
        // Set on every callback, organic or not.
        BridgeImpl.fromTeldeVex = true
        // Only non-organic sources get the one-time reports below; the ClientParams and stats
        // refresh after this block run for every source.
        if (teldeVexBean.channelSource != "organic") {//有渠道

            if (teldeVexReported == 0) {
                // Incremented before the delta check, so a skipped report is not retried later in
                // the process.
                teldeVexReported ++
                val firstLaunchDelta = (System.currentTimeMillis() - BridgeImpl.mainSceneStartTime) / 1000
                if (firstLaunchDelta > 0) {
                    StatsReporter.report(eventName, firstLaunchDelta.toString(), null,channel)
                }

                AdSettings.getEvents().record(842, "")
                UnityEventHandler.getInstance().notifyBaseDataUpdate()

                // The callback may run after this call returns. It changes the captured eventName
                // and reports plinko_ab once per process, and unlike the report above it still
                // sends a delta of 0.
                EventBusHolder.register { isPurchaser ->
                    if (isPurchaser) {
                        eventName = "plinko_ab"
                        BridgeImpl.purchased = true
                        if (abReported == 0) {
                            abReported ++
                            val firstLaunchDelta = (System.currentTimeMillis() - BridgeImpl.mainSceneStartTime) / 1000
                            if (firstLaunchDelta >= 0) {
                                StatsReporter.report(eventName, firstLaunchDelta.toString(), null,"842#942#943#944#945")
                            }
                        }
                    }
                }
            }

        }

        val clientParams = ClientParams(channel, AdSettings.getFirstLaunchTime(), ChannelUtils.isNewUser(appContext))
        clientParams.channelType = channelType.toString()
        // Replaces the ClientParams given at init with the current channel and type.
        AdSdkApi.setClientParams(appContext, clientParams)

        val statsConfig = StatsSdk.config
        // Only a stats SDK that is initialized and has a config is updated; the uploader refresh
        // then picks up the new channel.
        if (statsConfig != null && StatsSdk.initialized) {
            statsConfig.teldeVex = channel
            statsConfig.channelType = channelType
            StatsUploader.getInstance(StatsSdk.context).refresh()
        }
    }

    private fun onProtocol19() {
    }
}
