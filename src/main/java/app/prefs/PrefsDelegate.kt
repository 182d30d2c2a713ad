/*
 * Backs a Kotlin property with one SharedPreferences key. Long, String, Int, Boolean and Float
 * values use the typed getters and putters, and any other value is stored as a URL-encoded string
 * of its Java serialization. Reads pick the branch by the runtime type of defaultValue, and writes
 * pick it by the runtime type of the new value.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.dorrovik.plinko.winner.game.GameApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.reflect.KProperty

class PrefsDelegate<T>(val key: String, val defaultValue: T) {

    /**
     * Opened on first use, in a private file named after the app package.
     */
    val prefs: SharedPreferences by lazy {
        GameApplication.getAppContext().getSharedPreferences(
            GameApplication.getAppContext().packageName,
            Context.MODE_PRIVATE
        )
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // If the stored entry has a different type, the getter throws and the default is returned.
        // A null default takes the else branch and deserializes to null, so the !! also routes it
        // to the default.
        val res: Any? = try {
            with(prefs) {
                when (defaultValue) {
                    is Long -> getLong(key, defaultValue)
                    is String -> getString(key, defaultValue)
                    is Int -> getInt(key, defaultValue)
                    is Boolean -> getBoolean(key, defaultValue)
                    is Float -> getFloat(key, defaultValue)
                    else -> deserialize<Any>(getString(key, serialize(defaultValue)) ?: "")
                }!!
            }
        } catch (e: Exception) {
            // missing or unreadable values fall back to the default
            defaultValue
        }
        @Suppress("UNCHECKED_CAST")
        return res as T
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        try {
            // apply() writes asynchronously, and any exception thrown while editing is silently
            // dropped.
            with(prefs.edit()) {
                when (value) {
                    is Long -> putLong(key, value)
                    is String -> putString(key, value)
                    is Int -> putInt(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Float -> putFloat(key, value)
                    else -> putString(key, serialize(value))
                }.apply()
            }
        } catch (e: Exception) {

        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <A> deserialize(str: String): A {
        // ISO-8859-1 turns each char back into exactly one byte, which undoes the encoding done in
        // serialize.
        val result = URLDecoder.decode(str, "UTF-8").toByteArray(Charset.forName("ISO-8859-1"))
        val byteArrIn = ByteArrayInputStream(result)
        val objIn = ObjectInputStream(byteArrIn)
        val data = objIn.readObject()
        objIn.close()
        byteArrIn.close()
        return data as A
    }

    fun <A> serialize(value: A): String {
        val outputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(outputStream)
        objectOutputStream.writeObject(value)
        // ISO-8859-1 maps each byte from 0 to 255 to one char, so no byte is lost, and
        // URL-encoding then keeps the string ASCII.
        val result = URLEncoder.encode(outputStream.toString("ISO-8859-1"), "UTF-8")
        objectOutputStream.close()
        outputStream.close()
        return result
    }

}
