/*
 * Renders a login form with email and password fields and reports failed attempts in a tinted
 * banner above the fields. Login can be submitted two ways: the bottom bar's login button or the
 * password field's done action. Each path launches a coroutine on the default dispatcher and calls
 * the view model's login schema. It stores the returned status in composable state and switches to
 * the main dispatcher to call onLogin only when the status is Success. The stored status decides
 * whether the banner shows and which message it carries. A neutral image fills the background
 * behind a transparent Scaffold holding the app bar, content and button bar.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * themeColor tints the app bar, button bar and both text fields; backgroundImageUrl may be null
 * and is passed to AppBar unchanged.
 */
@Composable
fun LoginUsernamePasswordScreen(
    themeColor: Color,
    viewModel: LoginViewModel,
    backgroundImageUrl: String?,
    neutralImageUrl: String,
    onLogin: () -> Unit,
    onForgotPassword: () -> Unit,
    onBack: () -> Unit
) {
    // Tied to this composition, so any login coroutine still running is cancelled when the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Used by the content area's click handler to drop focus, which hides the keyboard when the
    // user taps outside the fields.
    val focusManager = LocalFocusManager.current

    // Last login outcome; null means no attempt yet and keeps the banner hidden. It is held with
    // remember only, so it resets when the composable is recreated.
    var rememberErrorLoginAttempt: AuthenticationStatus? by remember { mutableStateOf(null) }

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
    ) {
        // Base background
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(neutralImageUrl)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // The transparent container lets the neutral image drawn above show through behind the
        // bars and content.
        Scaffold(
            containerColor = Color.Transparent,
            topBar = {
                AppBar(
                    title = "Logg inn",
                    backgroundImagePath = backgroundImageUrl,
                    backgroundColor = themeColor
                )
            },
            bottomBar = {
                ButtonBar(
                    // The login title goes with the login action (right) and the back title
                    // with the back action (left).
                    nextButtonText = StringProvider.get(StringProviderKey.LOGIN_TITLE).uppercase(),
                    prevButtonText = StringProvider.get(StringProviderKey.BACK_BUTTON_TITLE).uppercase(),
                    buttonColor = themeColor,
                    prevClickAction = onBack,
                    nextClickAction = {
                        coroutineScope.launch(Dispatchers.Default) {
                            // login returns a nullable pair whose first element is the
                            // authentication status.
                            val result = viewModel.loginSchema.login()
                            // A null result is shown as EmptyCredentials here, so the banner asks
                            // the user to fill in both fields.
                            rememberErrorLoginAttempt = result?.first ?: AuthenticationStatus.EmptyCredentials
                            // onLogin is called on the main dispatcher, and only for Success;
                            // every other status leaves the user on this screen.
                            if(result?.first == AuthenticationStatus.Success) withContext(Dispatchers.Main) { onLogin.invoke() }
                        }
                    }
                )
            },
            content = { paddingValues ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            top = paddingValues.calculateTopPadding(),
                            bottom = paddingValues.calculateBottomPadding()
                        )
                        .clickable { focusManager.clearFocus() }
                ) {
                    // Capped at 400dp and pinned to the top centre, so the fields don't stretch
                    // across wide screens.
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .widthIn(max = 400.dp)
                            .padding(20.dp)
                            .align(Alignment.TopCenter) // this centers the column inside the Box
                    ) {
                                // The banner shows for any non-null status other than Success,
                                // including one left over from an earlier attempt.
                                if(rememberErrorLoginAttempt != AuthenticationStatus.Success && rememberErrorLoginAttempt != null) {
                                    Box(modifier = Modifier
                                        .fillMaxWidth()
                                        .background(
                                            Color(android.graphics.Color.parseColor("#f8d7da")),
                                            RoundedCornerShape(10.dp)
                                        )
                                        .padding(10.dp)) {
                                        Text(
                                            text = when(rememberErrorLoginAttempt) {
                                                // The statuses with their own message are
                                                // EmailNotValid, WeakPassword, EmptyCredentials and
                                                // ToManyRequests; every other status falls to the
                                                // username/password-wrong text.
                                                AuthenticationStatus.EmailNotValid -> "Vennligst fyll inn en gyldig e-postadresse."
                                                AuthenticationStatus.WeakPassword -> "Passordet m\u00e5 ha minst 6 tegn."
                                                AuthenticationStatus.EmptyCredentials -> "Vennligst fyll inn begge feltene"
                                                AuthenticationStatus.ToManyRequests -> "For mange fors\u00f8k, pr\u00f8v igjen senere"
                                                else -> "Brukernavn/passord er feil."
                                            },
                                            modifier = Modifier.fillMaxWidth(),
                                            color = Color(android.graphics.Color.parseColor("#721c24"))
                                        )
                                    }
                                    // This spacer exists only while the banner shows, so no gap is
                                    // left above the email field when it is hidden.
                                    Spacer(modifier = Modifier.height(10.dp))
                                }

                            EmailTextField(color = themeColor, viewModel = viewModel)
                            Spacer(modifier = Modifier.height(10.dp))
                            LoginPasswordTextField(
                                focusedColor = themeColor,
                                viewModel = viewModel,
                                onDone = {
                                    coroutineScope.launch(Dispatchers.Default) {
                                        val result = viewModel.loginSchema.login()
                                        // On this path a null result maps to InvalidCredentials,
                                        // so the banner shows the wrong-username/password text
                                        // instead of the empty-fields message the button path
                                        // gives.
                                        rememberErrorLoginAttempt = result?.first ?: AuthenticationStatus.InvalidCredentials
                                        if(result?.first == AuthenticationStatus.Success) withContext(Dispatchers.Main) { onLogin.invoke() }
                                    }
                                }
                            )
                            Spacer(modifier = Modifier.height(20.dp))
                            // onForgotPassword is passed straight through and does not touch the
                            // stored login status.
                            ForgotPasswordButton(onClick = onForgotPassword)

                        }
                    }
            }
        )
    }
}
