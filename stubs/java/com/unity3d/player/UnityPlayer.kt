// Stand-in for the Unity engine's player view: a plain FrameLayout that records what the host
// activity forwards to it, and a message queue for calls sent into the game.
package com.unity3d.player

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import java.util.concurrent.CopyOnWriteArrayList

class UnityPlayer(activity: Activity) : FrameLayout(activity) {

    /** Everything forwarded, in order: events, configurations, intents, focus flags, or a name. */
    val received = CopyOnWriteArrayList<Any>()

    fun injectEvent(event: KeyEvent): Boolean {
        received.add(event)
        // Always true here, whatever the event.
        return true
    }

    fun injectEvent(event: MotionEvent): Boolean {
        received.add(event)
        return true
    }

    fun configurationChanged(config: Configuration) { received.add(config) }

    fun windowFocusChanged(hasFocus: Boolean) { received.add(hasFocus) }

    fun lowMemory() { received.add("lowMemory") }

    fun newIntent(intent: Intent) { received.add(intent) }

    fun pause() { received.add("pause") }

    fun resume() { received.add("resume") }

    fun destroy() { received.add("destroy") }

    companion object {
        /** (gameObject, method, message) for every call, oldest first; tests may clear it. */
        val messages = CopyOnWriteArrayList<Triple<String, String, String>>()

        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, message: String) {
            // Only records the call; the Unity engine would deliver it to the named GameObject's
            // method.
            messages.add(Triple(gameObject, method, message))
        }
    }
}
