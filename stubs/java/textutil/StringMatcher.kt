// Stand-in for the text utility's prefix match; a null text never matches.
package textutil

object StringMatcher {
    @JvmStatic
    fun startsWith(text: String?, prefix: String): Boolean = text?.startsWith(prefix) ?: false
}
