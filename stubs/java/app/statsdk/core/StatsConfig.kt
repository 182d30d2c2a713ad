// Stand-in for the stats SDK's configuration and its builder. The channel fields stay
// writable because the app updates them when attribution arrives.
package app.statsdk.core

class StatsConfig private constructor(b: StatsConfigBuilder) {
    val cid = b.cid
    val productId = b.productId
    var teldeVex = b.teldeVex
    var channelType = b.channelType
    val isNewUser = b.isNewUser
    val firstLaunchTime = b.firstLaunchTime
    val debug = b.debug

    class StatsConfigBuilder {
        var cid: Int = 0
        var productId: Int = 0
        var teldeVex: String = ""
        var channelType: Int = 0
        var isNewUser: Boolean = false
        var firstLaunchTime: Long = 0L
        var debug: Boolean = false

        fun build() = StatsConfig(this)
    }
}
