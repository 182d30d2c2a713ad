// Stand-in for the logging library's global switch.
package logging

object LogConfig {
    var enabled = false

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) { this.enabled = enabled }
}
