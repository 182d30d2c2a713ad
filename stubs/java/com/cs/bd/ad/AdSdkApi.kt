// Stand-in for the ad SDK's entry point: keeps the log switch, the init values and the last
// client params the app handed over.
package com.cs.bd.ad

import android.content.Context
import app.adsdk.core.client.params.ClientParams

object AdSdkApi {
    var logEnabled = false
    var initialized = false
    var processName: String? = null
    var userId: String? = null
    var deviceId: String? = null
    var channelCode: String? = null
    var lastClientParams: ClientParams? = null

    @JvmStatic
    fun setEnableLog(enable: Boolean) { logEnabled = enable }

    @JvmStatic
    fun initSDK(
        context: Context,
        processName: String?,
        userId: String,
        deviceId: String,
        channelCode: String,
        clientParams: ClientParams
    ) {
        this.processName = processName
        this.userId = userId
        this.deviceId = deviceId
        this.channelCode = channelCode
        lastClientParams = clientParams
        initialized = true
    }

    @JvmStatic
    fun setClientParams(context: Context, clientParams: ClientParams) {
        lastClientParams = clientParams
    }
}
