// Stand-in for the attribution SDK's init parameters and their builder; every value stays
// readable on the built params.
package com.cs.bd.teldevex

class BuySdkInitParams private constructor(b: Builder) {
    val channelCode = b.channelCode
    val functionId = b.functionId
    val statisticsPid = b.statisticsPid
    val protocol19Handler = b.protocol19Handler
    val flag = b.flag
    val apiId = b.apiId
    val apiKey = b.apiKey
    val apkUpLoad45 = b.apkUpLoad45
    val upLoad45Immediately = b.upLoad45Immediately
    val oldUserWithoutSdk = b.oldUserWithoutSdk
    val oldTeldeVex = b.oldTeldeVexValue

    fun interface IProtocal19Handler {
        fun onProtocal19()
    }

    class Builder(
        val channelCode: String,
        val functionId: Int,
        val statisticsPid: String,
        val protocol19Handler: IProtocal19Handler,
        val flag: Boolean,
        val apiId: String,
        val apiKey: String
    ) {
        var apkUpLoad45 = false
        var upLoad45Immediately = false
        var oldUserWithoutSdk = false
        var oldTeldeVexValue: String? = null

        fun isApkUpLoad45(value: Boolean) = apply { apkUpLoad45 = value }
        fun upLoad45Imediately(value: Boolean) = apply { upLoad45Immediately = value }
        fun isOldUserWithoutSdk(value: Boolean) = apply { oldUserWithoutSdk = value }
        fun oldTeldeVex(value: String) = apply { oldTeldeVexValue = value }
        fun build() = BuySdkInitParams(this)
    }
}
