/*
 * Tests PrefsDelegate against the package-named private preferences, which the test also reads
 * directly. Boolean, Int, Long, Float and String values are stored as those types, other values
 * such as a list are stored as a String, and missing or mistyped entries read as the default.
 * LazyValue must run its factory only once.
 */
package app.prefs

import android.content.Context
import com.dorrovik.plinko.winner.game.GameApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class PrefsDelegateTest {
    private class Stored {
        var long by PrefsDelegate("long", 0L)
        var text by PrefsDelegate("text", "")
        var int by PrefsDelegate("int", 0)
        var flag by PrefsDelegate("flag", false)
        var ratio by PrefsDelegate("ratio", 0f)
        var list by PrefsDelegate("list", arrayListOf("default"))

        fun all() = listOf(long, text, int, flag, ratio, list)
    }

    private val prefs get() = GameApplication.getAppContext().run { getSharedPreferences(packageName, Context.MODE_PRIVATE) }

    @Test
    fun storesBasicTypesNativelyAndOthersSerialized() {
        // Writes through one instance and reads through a new one, so the values must come from
        // preferences and not from fields.
        Stored().apply { long = 5L; text = "x"; int = 7; flag = true; ratio = 1.5f; list = arrayListOf("a", "b") }
        assertEquals(listOf(5L, "x", 7, true, 1.5f, arrayListOf("a", "b")), Stored().all())
        val raw = prefs.all
        assertEquals(listOf(5L, "x", 7, true, 1.5f), listOf("long", "text", "int", "flag", "ratio").map { raw[it] })
        assertTrue(raw["list"] is String)
    }

    @Test
    fun missingOrDifferentlyTypedValuesGiveTheDefault() {
        // A string under a Long key, an Int under a String key and an unparseable string under the
        // list key must all read back as their defaults.
        prefs.edit().putString("long", "5").putInt("text", 1).putString("list", "not serialized").commit()
        assertEquals(listOf(0L, "", 0, false, 0f, arrayListOf("default")), Stored().all())
    }

    @Test
    fun lazyValueCreatesOnce() {
        var made = 0
        val value = LazyValue { ++made }
        assertEquals(listOf(1, 1), listOf(value.get(), value.get()))
        assertEquals(1, made)
    }
}
