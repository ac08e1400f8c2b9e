/*
 * Shows the login screen's dialogs: a password-reset confirmation that emails the entered address,
 * a notice when no address was entered, and a composable popup showing a policy page. The
 * authenticator is taken from Koin lazily, so it is first resolved when a reset is confirmed.
 * PrivacyDialog keeps no visibility state of its own: it shows the popup while the caller passes
 * visible as true. Each of its close paths (dismiss request, scrim tap, close button) only calls
 * onHide, so the caller must set visible back to false there.
 */
package com.veldalio.radio.app.startup_flow.login.alert_dialog

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewNavigator
import com.google.accompanist.web.rememberWebViewState
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.veldalio.radio.app.R
import com.veldalio.radio.app.utils.getPackageInfo
import com.veldalio.radio.core.models.classes.PolicyForURls
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import org.koin.java.KoinJavaComponent

object AlertDialogUtilForLogin {

    /**
     * Resolved from Koin's global context on first access, so Koin must be started before the send
     * button is tapped, or the lookup fails at that point.
     */
    private val authenticator: FirebaseAuthenticator by KoinJavaComponent.inject(FirebaseAuthenticator::class.java)

    /**
     * Only an exactly empty string counts as missing. An address made only of spaces is not
     * trimmed, so it takes the reset branch.
     */
    fun openDialogBasedOnEmail(context: Context, email: String) {
        if (email != "") {
            // The reset email is sent only from the positive button, with the email captured when
            // the dialog was built. Cancel has an empty handler and relies on the dialog's default
            // dismissal.
            MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.edit_password))
                .setMessage(context.getString(R.string.recover_password_helper_text))
                .setPositiveButton(context.getString(R.string.send_mail)) { _, _ ->
                    authenticator.sendPasswordResetEmail(email)
                }
                .setNegativeButton(context.getString(R.string.cancel)) { _, _ -> }
                .create().show()
        } else {
            // Missing-email branch: a single OK button that only dismisses, with no call to the
            // authenticator.
            MaterialAlertDialogBuilder(context)
                .setTitle(context.getString(R.string.email_address_is_missing))
                .setMessage(context.getString(R.string.missing_email_helper_text))
                .setPositiveButton(context.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                .create().show()
        }
    }

    /**
     * Composable policy viewer. rls may be null, and a null rls falls back to an empty URL string.
     */
    @Composable
    fun PrivacyDialog(
        rls: PolicyForURls?,
        visible: Boolean,
        onHide: () -> Unit
    ) {
        val context = LocalContext.current
        // Remembered so the same source survives recompositions. With indication null, taps on the
        // scrim show no ripple.
        val source = remember { MutableInteractionSource() }
        Box {
            // When visible turns false, the Popup and everything inside it leave composition,
            // including the remembered WebView state.
            if (visible) {
                Popup(
                    onDismissRequest = {
                        onHide()
                    },
                    alignment = Alignment.Center
                ) {
                    // Full-screen scrim at 40% black behind the card. Tapping it calls onHide, the
                    // same as the popup's dismiss request.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.4f))
                            .clickable(interactionSource = source, indication = null) {
                                onHide()
                            }
                    ) {
                        // Chrome counts as installed when the package lookup returns normally. Any
                        // exception it throws means not installed. The check runs again each time
                        // this content recomposes.
                        val isChromeInstalled = try {
                            context.getPackageInfo("com.android.chrome")
                            true
                        } catch (ex: Exception) {
                            false
                        }
                        // Card covering 80% of the width and height, centred, with 10dp rounded
                        // corners.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth(0.8f)
                                .fillMaxHeight(0.8f)
                                .background(Color.White, RoundedCornerShape(10.dp))
                                .align(Alignment.Center),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            if (isChromeInstalled) {
                                val url = rls?.url ?: ""
                                val state = rememberWebViewState(url = url)
                                val navigator = rememberWebViewNavigator()
                                // weight(1F) gives the WebView the card's height left over after
                                // the close row below it. Only the top corners are clipped, so
                                // they match the card's rounded top. JavaScript and DOM storage
                                // are turned on once, when the view is created.
                                WebView(
                                    state = state,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .weight(1F)
                                        .clip(
                                            RoundedCornerShape(
                                                topStart = 10.dp,
                                                topEnd = 10.dp
                                            )
                                        ),
                                    navigator = navigator,
                                    onCreated = {
                                        it.settings.javaScriptEnabled = true
                                        it.settings.domStorageEnabled = true
                                    }
                                )
                            } else {
                                // Shown instead of the page, with its text taken from
                                // StringProvider rather than Android resources.
                                Text(
                                    text = StringProvider.get(StringProviderKey.CHROME_WEBVIEW_ERROR),
                                    modifier = Modifier.fillMaxSize(),
                                    textAlign = TextAlign.Center
                                )
                            }
                            // Footer row under the page or error text, with a white background
                            // that sits over the card's white.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(5.dp)
                                    .background(Color.White)
                            ) {
                                // Placed at the row's end. It closes the popup only through
                                // onHide, like the other close paths.
                                TextButton(
                                    onClick = {
                                        onHide()
                                    },
                                    modifier = Modifier.align(Alignment.CenterEnd)
                                ) {
                                    Text(
                                        text = StringProvider.get(StringProviderKey.CHROME_WEBVIEW_CLOSE_BUTTON_TEXT)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
