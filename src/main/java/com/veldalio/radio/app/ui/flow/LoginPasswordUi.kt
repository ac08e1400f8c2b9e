/*
 * Renders the password step of login and runs the login call when the user submits. Two triggers
 * can start a login: the bottom bar's next button and the submit callback passed to
 * LoginPasswordTextField. Each launches viewModel.loginSchema.login() on Dispatchers.Default,
 * stores the returned status in errorLoginAttempt, and calls onLogin on the main thread when the
 * status is Success. That single state value drives the inline error box, so every attempt
 * recomposes the screen to show or hide it. Only the button path also shows a toast on failure.
 */
package com.veldalio.radio.app.ui.flow

import android.widget.Toast
import androidx.compose.foundation.background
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun LoginPasswordScreen(
    themeColor: Color,
    backgroundImageUrl: String?,
    imageUrl: String?,
    viewModel: LoginViewModel,
    onLogin: () -> Unit,
    onForgotPassword: () -> Unit,
    onBack: () -> Unit
) {
    // The scope is tied to this composable's time in composition, so login jobs launched from it
    // are cancelled if the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Null means no attempt has finished yet, so the error box stays hidden on first display.
    // After that the value always holds the status of the latest attempt.
    var errorLoginAttempt by remember { mutableStateOf<AuthenticationStatus?>(null) }

    // The Box layers the full-screen image under the Scaffold, and the Scaffold's transparent
    // containerColor lets the image show through. The image loads imageUrl, while
    // backgroundImageUrl is passed only to the app bar.
    Box(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // Bakgrunnsbilde
        AsyncImage(
            model = ImageRequest.Builder(context).data(imageUrl).build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Scaffold(
            topBar = {
                AppBar(
                    title = StringProvider.get(StringProviderKey.LOGIN_TITLE),
                    backgroundImagePath = backgroundImageUrl,
                    backgroundColor = themeColor
                )
            },
            bottomBar = {
                ButtonBar(
                    nextButtonText = StringProvider.get(StringProviderKey.LOGIN_TITLE).uppercase(),
                    prevButtonText = StringProvider.get(StringProviderKey.BACK_BUTTON_TITLE).uppercase(),
                    buttonColor = themeColor,
                    enableButtons = true,
                    prevClickAction = onBack,
                    nextClickAction = {
                        coroutineScope.launch(Dispatchers.Default) {
                            val result = viewModel.loginSchema.login()
                            // A null result is stored as EmptyCredentials. For example, if login()
                            // returns null, the error box shows the fill-in-the-field message, not
                            // the wrong-credentials one.
                            errorLoginAttempt = result?.first ?: AuthenticationStatus.EmptyCredentials

                            if (result?.first == AuthenticationStatus.Success) {
                                // The switch to Main is needed because this coroutine runs on
                                // Dispatchers.Default, and onLogin should be called from the main
                                // thread.
                                withContext(Dispatchers.Main) { onLogin() }
                            } else {
                                // This branch runs for every status other than Success, including
                                // EmptyCredentials and WeakPassword, and always shows the same
                                // wrong-credentials text. The toast is posted through MainScope
                                // because the current coroutine is on a background dispatcher.
                                MainScope().launch {
                                    Toast.makeText(
                                        context,
                                        "Brukernavn/passord er feil",
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                        }
                    }
                )
            },
            containerColor = Color.Transparent
        ) { padding ->
            Box(modifier = Modifier.fillMaxSize().padding(padding)) {
                // The width is capped at 400dp and the column is centred at the top, so the form
                // keeps a fixed width on wide screens while the background image still fills the
                // whole screen.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .widthIn(max = 400.dp)
                        .padding(20.dp)
                        .align(Alignment.TopCenter)
                ) {
                    Text(
                        text = StringProvider.get(StringProviderKey.WELCOME),
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(30.dp))

                    // Feilmelding
                    if (errorLoginAttempt != null && errorLoginAttempt != AuthenticationStatus.Success) {
                        // This box is composed only after an attempt has failed. A Success result
                        // also hides it, because the condition excludes Success.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    Color(android.graphics.Color.parseColor("#f8d7da")),
                                    RoundedCornerShape(10.dp)
                                )
                                .padding(10.dp)
                        ) {
                            Text(
                                text = when (errorLoginAttempt) {
                                    // WeakPassword and EmptyCredentials each get their own
                                    // message. Any other status, including any status not listed
                                    // here, falls back to the generic wrong username/password
                                    // text.
                                    AuthenticationStatus.WeakPassword -> "Passordet må ha minst 6 tegn."
                                    AuthenticationStatus.EmptyCredentials -> "Vennligst fyll inn feltet"
                                    else -> "Brukernavn/passord er feil."
                                },
                                modifier = Modifier.fillMaxWidth(),
                                color = Color(android.graphics.Color.parseColor("#721c24"))
                            )
                        }
                        // The spacer sits inside the condition, so the extra 10dp gap appears only
                        // while the error box is shown.
                        Spacer(modifier = Modifier.height(10.dp))
                    }

                    // This submit path repeats the button's login flow but shows no toast, so a
                    // failure here is reported only through the error box above.
                    LoginPasswordTextField(themeColor, viewModel = viewModel) {
                        coroutineScope.launch(Dispatchers.Default) {
                            val result = viewModel.loginSchema.login()
                            errorLoginAttempt = result?.first ?: AuthenticationStatus.EmptyCredentials
                            if (result?.first == AuthenticationStatus.Success) {
                                withContext(Dispatchers.Main) { onLogin() }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    // ForgotPasswordButton receives onForgotPassword unchanged. The screen itself
                    // does nothing else when that button is used.
                    ForgotPasswordButton(onForgotPassword)
                }
            }
        }
    }
}
