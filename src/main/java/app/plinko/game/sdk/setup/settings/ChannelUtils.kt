/*
 * Reads userType from the bean TeldeVexApi gives for the context; any other value, such as
 * organic, makes isNewUser false.
 */
package app.plinko.game.sdk.setup.settings

import android.content.Context
import com.cs.bd.teldevex.TeldeVexApi

object ChannelUtils {

    /**
     * A new user is a bought one: userbuy or apkbuy.
     */
    fun isNewUser(context: Context): Boolean {
        val userType = TeldeVexApi.getTeldeVexBean(context).userType
        return userType == "userbuy" || userType == "apkbuy"
    }
}
