/*
 * Shows a transparent loading dialog while an ad is awaited, and gives up after 10 seconds: it
 * shows a toast, sends "103:0" to Unity and dismisses itself. The timeout is posted on the main
 * looper in onActivityCreated and removed in onDismiss, so an earlier dismissal cancels it.
 * Pressing back sends the same "103:0" at once.
 */
package com.dorrovik.plinko.winner.game.ads

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.dorrovik.plinko.winner.game.R
import com.dorrovik.plinko.winner.game.unityevent.UnityEventHandler

/**
 * The app shows the one INSTANCE, so the handler, runnable and timeout are shared by every show of
 * it. The public no-arg constructor lets the framework restore a shown dialog with its activity.
 */
class LoadingAdDialogFragment : DialogFragment() {

    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Runs on the main thread; dismisses only while still added and visible, but the toast and
     * Unity message are sent either way.
     */
    private val mRunnable = Runnable {
        Toast.makeText(
            activity,
            getString(R.string.unity_ad_no_response),
            Toast.LENGTH_SHORT
        ).show()
        UnityEventHandler.getInstance().sendResponseToUnity("103:0")
        if (isVisible && isAdded) {
            dismissAllowingStateLoss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (dialog?.window != null) {
            dialog?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
        // Because isCancelable is false, back is caught here. The handler dismisses the dialog and
        // notifies Unity, and returning true consumes the key.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isVisible && isAdded) {
                    dismissAllowingStateLoss()
                }
                UnityEventHandler.getInstance().sendResponseToUnity("103:0")
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // Posted on every activity creation, including after a restore, so each show gets a fresh
        // 10-second window.
        mHandler.postDelayed(mRunnable, 10000)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.dialogTransparent)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dialog_loading_ad, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Since the handler is shared across shows, this removes a pending timeout so it cannot
        // fire during a later show.
        mHandler.removeCallbacks(mRunnable)
    }

    companion object {
        val INSTANCE = LoadingAdDialogFragment()
    }
}
