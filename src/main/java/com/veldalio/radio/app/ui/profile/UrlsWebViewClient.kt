/*
 * Sends mailto links to an email app chooser instead of loading them, and after each page load
 * calls the page's pxInitUser function, if defined, with the script text held in a shared
 * reference.
 */
package com.veldalio.radio.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.google.accompanist.web.AccompanistWebViewClient

import kotlin.jvm.internal.Ref

import timber.log.Timber

class UrlsWebViewClient(
    private val context: Context,
    private val newJavascript: Ref.ObjectRef<String>
) : AccompanistWebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request becomes the string "null", matches no scheme and returns false.
        val url = request?.url.toString()

        if (url.startsWith("mailto:")) {
            val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
            ContextCompat.startActivity(context, Intent.createChooser(intent, "Send email using:"), null)
            return true
        }

        // False lets the WebView load the URL itself.
        return false
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)

        try {
            // The reference is read on each page load, so later changes to it take effect.
            val jsFunctionCall = "window.pxInitUser(${newJavascript.element})"
            view.evaluateJavascript("javascript:if(typeof window.pxInitUser === 'function') {${jsFunctionCall}};") {
                Timber.i("chromiumGGF $it")
            }
        } catch (ignored: Exception) {
        }
    }
}
