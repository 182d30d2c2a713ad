/*
 * Shows one web page, named by the "url" extra, in a WebView with JavaScript and DOM storage
 * turned on. Links followed inside the page load in the WebView, except store links, which go to
 * another app through ACTION_VIEW. Downloads are handed out the same way by openDownloadUrl. Back
 * steps through the WebView history before closing the activity, and the action bar's home button
 * closes it at once.
 */
package com.dorrovik.plinko.winner.game

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.DownloadListener
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat

class WebViewActivity : Activity() {
    /**
     * Assigned in onCreate. onBackPressed dereferences it with !!, so it relies on that having
     * happened.
     */
    private var webView: WebView? = null
    private val TAG = WebViewActivity::class.java.simpleName

    override fun onBackPressed() {
        val view = webView!!
        // For example, after two links are followed, Back goes back twice, and the third Back
        // closes the activity.
        if (view.canGoBack()) {
            view.goBack()
            return
        }
        super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_app)
        // The action bar can be null, depending on the window theme. The up arrow it shows is
        // handled in onOptionsItemSelected.
        val actionBar = actionBar
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val mWebView = findViewById<WebView>(R.id.webView)
        webView = mWebView
        mWebView.webViewClient = object : WebViewClientCompat() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // On SDK levels below 21 this returns false, so the WebView loads every URL
                // itself.
                if (Build.VERSION.SDK_INT >= 21) {
                    val url = request.url.toString()
                    // Store links are matched by prefix ("market:", or Play Store over http or
                    // https) and handed to ACTION_VIEW, and dropped when no app takes them. Any
                    // other URL gets the default handling.
                    return if (url.startsWith("market:")
                        || url.startsWith("https://play.google.com/store/")
                        || url.startsWith("http://play.google.com/store/")
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                        }
                        // Returning true stops the WebView from loading a store link, whether or
                        // not an app opened it.
                        return true
                    } else super.shouldOverrideUrlLoading(view, request)
                }
                return false
            }
        }
        // The download's URL is passed to openDownloadUrl together with the other download
        // parameters.
        mWebView.setDownloadListener(DownloadListener { url: String, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long ->
                openDownloadUrl(
                    this@WebViewActivity,
                    url,
                    userAgent,
                    contentDisposition,
                    mimeType,
                    contentLength
                )
            })
        mWebView.loadUrl(java.lang.String.valueOf(intent.getStringExtra("url")))
        val webSettings = mWebView.settings
        // JavaScript and DOM storage are turned on through the same settings object the WebView
        // uses.
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button closes the activity rather than moving up a hierarchy.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Downloads are not done in the WebView. The URL is handed to whichever app handles
         * ACTION_VIEW, and dropped when none does.
         */
        private fun openDownloadUrl(
            activity: WebViewActivity,
            url: String,
            userAgent: String?,
            contentDisposition: String?,
            mimeType: String?,
            contentLength: Long
        ) {
            // Only the URL is used to build the ACTION_VIEW intent.
            val uri = Uri.parse(url)
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
