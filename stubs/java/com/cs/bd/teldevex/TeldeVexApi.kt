// Stand-in for the attribution SDK's entry point: keeps what the app passed in, the channel
// listeners, and the one attribution bean.
package com.cs.bd.teldevex

import android.app.Application
import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

object TeldeVexApi {
    var preInitDebug = false
    var preInitialized = false
    var application: Application? = null
    var params: BuySdkInitParams? = null
    /** Called with the channel when attribution changes; a test may invoke them. */
    val listeners = CopyOnWriteArrayList<(String) -> Unit>()
    val bean = TeldeVexBean()

    @JvmStatic
    fun preInit(debug: Boolean, context: Context) {
        preInitDebug = debug
        preInitialized = true
    }

    @JvmStatic
    fun init(application: Application, params: BuySdkInitParams) {
        this.application = application
        this.params = params
    }

    @JvmStatic
    fun registerTeldeVexListener(context: Context, listener: (String) -> Unit) {
        listeners.add(listener)
    }

    @JvmStatic
    fun getTeldeVexBean(context: Context): TeldeVexBean = bean
}
