// Stand-in for the ad SDK's string helper: null-safe equality, optionally ignoring case.
package app.adsdk.core.util

object StringUtil {
    /** Two nulls are equal; a null and a string are not. */
    @JvmStatic
    fun equals(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)
}
