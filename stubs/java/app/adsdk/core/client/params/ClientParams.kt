// Stand-in for the ad SDK's client parameters: channel, first launch time, new-user flag and
// channel type.
package app.adsdk.core.client.params

class ClientParams(val teldeVex: String, val firstLaunchTime: Long, val isNewUser: Boolean) {
    var channelType: String = ""
}
