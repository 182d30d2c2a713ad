// Stand-in for Firebase Analytics: one process-wide instance that keeps every logged event.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {

    /** (name, params) for every event, oldest first. */
    val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()

    /**
     * Only stores the event; Firebase would send it to Analytics.
     */
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val instance by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
