/*
 * Renders a screen with an app bar over an in-app web page, plus two Material alert dialogs. The
 * web page is shown only when a URL, profile, ID token and user id are all present. Each finished
 * page load reports its document title to the bar. If the loaded page has the same origin as the
 * starting URL, the user's data is passed to a script hook on that page. The origin check compares
 * scheme, host and port.
 */
package com.veldalio.radio.app.ui.dialog

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.veldalio.radio.app.MainActivity
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.core.models.classes.Profile
import timber.log.Timber

/**
 * The bar starts with the given title and switches to each non-null page title the web view
 * reports.
 */
@Composable
fun WebViewNotificationWithTitle(
    url: String?,
    profile: Profile?,
    getIdToken: String?,
    title: String,
    barColor: Color,
    subtitle: String?,
    userId: String?,
    dismissCallback: () -> Unit,
) {
    // The state is remembered without a key, so once the page has set a title, a new title
    // argument does not reset it.
    val (webTitle, setTitle) = remember { mutableStateOf(title) }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            AppBarWithBackButton(
                backgroundColor = barColor,
                title = webTitle,
                backgroundImagePath = subtitle,
                backButtonClick = { dismissCallback() }
            )
            // If any of these values or the URL is null, only the app bar is drawn.
            if (profile != null && getIdToken != null && userId != null) {
                Divider(modifier = Modifier.fillMaxWidth())
                url?.let {
                    WebViewContent(it, profile, getIdToken, userId) { newTitle ->
                        if (newTitle != null) {
                            setTitle(newTitle)
                        }
                    }
                }
            }
        }
    }
}


@Composable
fun WebViewContent(
    url: String,
    profile: Profile,
    getIdToken: String,
    userId: String?,
    onWebViewTitle: (String?) -> Unit
) {
    val gson = Gson()
    val state = rememberWebViewState(url)
    val navigator = rememberWebViewNavigator()
    // The web client is built only once, so these holders let its callback read the latest
    // arguments rather than the first ones.
    val baseUrl = rememberUpdatedState(url)
    val currentProfile = rememberUpdatedState(profile)
    val currentToken = rememberUpdatedState(getIdToken)
    val currentUserId = rememberUpdatedState(userId)

    // Built once and kept across recompositions; it reads the latest url, profile, token and user
    // id on each page load.
    val webClient = remember {
        object : AccompanistWebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                onWebViewTitle(view.title)
                // The title is reported for every page, but user data reaches only pages whose
                // origin matches the starting URL's.
                if (!isSameOrigin(baseUrl.value, url)) {
                    return
                }
                try {
                    // Passes the profile, token and user id to the page's init hook, if the page defines one
                    val profileJsonString = gson.toJson(currentProfile.value).dropLast(1).let { if (it == "{") it else "$it," } + "\"token\":\"" + currentToken.value + "\",\"uid\":\"" + currentUserId.value + "\"}"
                    val executeInitUser = "window.pxInitUser($profileJsonString)"
                    // The typeof guard skips the call on pages that do not define the hook. The
                    // callback receives and logs the script's result.
                    view.evaluateJavascript("javascript:if(typeof window.pxInitUser === 'function') {$executeInitUser};") {
                        Timber.i("chromiumGGF", it)
                    }
                } catch (e: Exception) {}

            }
        }
    }
    // JavaScript and DOM storage are switched on when the view is created, because the init hook
    // needs script execution.
    WebView(
        state = state,
        modifier = Modifier.fillMaxSize(),
        onCreated = { webView ->
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
        },
        client = webClient,
        navigator = navigator
    )
}

private fun isSameOrigin(expected: String?, actual: String?): Boolean {
    if (expected == null || actual == null) return false
    val first = Uri.parse(expected)
    val second = Uri.parse(actual)
    // An expected URL without a scheme or host never matches anything.
    val scheme = first.scheme ?: return false
    val host = first.host ?: return false
    return scheme.equals(second.scheme, ignoreCase = true) &&
        host.equals(second.host, ignoreCase = true) &&
        first.port == second.port
}

/**
 * Shows the URL and the consent value in a dialog whose only button closes it. It also logs
 * whether the activity is already destroyed.
 */
fun showLinkTextDialog(mainActivity: MainActivity, urlString: String, consentGiven: String) {
    Timber.i("showLinkTextDialog", mainActivity.isDestroyed.toString())
    MaterialAlertDialogBuilder(mainActivity)
        .setTitle("Spiller URl")
        .setMessage("$urlString\n\n consentGiven: $consentGiven")

        .setNegativeButton("close") { _, _ ->
        }
        .create().show()
}

/**
 * The callback runs only when the positive button is pressed. The negative button just dismisses
 * the dialog.
 */
fun deleteUserDialog(context: Context, onDeletedAccepted: () -> Unit) {
    MaterialAlertDialogBuilder(context)
        .setTitle("Er du helt sikker?")
        .setMessage("Dette vil slette hele brukerkontoen din p\u00e5 alle P4-gruppens kanaler, inkludert h\u00f8rte podkaster, innstillinger og annet. Beslutningen er endelig og kan ikke reverseres")
        .setNegativeButton("Avbryt") { _, _ ->
        }
        .setPositiveButton("Ok") { _, _ ->
            onDeletedAccepted.invoke()
        }
        .create().show()
}
