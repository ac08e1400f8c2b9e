/*
 * Renders an account-creation form with email, password and privacy-consent inputs over a
 * full-screen image, and sends the bottom bar's next action to
 * `registerViewModel.registerSchema.createAccount()`. The returned status is stored in local
 * state. That state picks which `onCreateAccount` argument is sent, drives a failure banner and
 * shows a login shortcut for an existing email. The privacy dialog's visibility comes from
 * `registerViewModel.showPrivacy`. Both the dialog's hide action and the inline policy link call
 * the same `onPrivacyPolicyClicked`. `isCreating` blocks repeat submissions and is cleared only
 * after a non-success result, so after success the bar buttons stay disabled.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text as MaterialText
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.veldalio.radio.app.R
import com.veldalio.radio.app.startup_flow.login.alert_dialog.AlertDialogUtilForLogin
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.app.ui.components.RegisterErrorTextComponent
import com.veldalio.radio.app.ui.profile.schemas.PasswordSchemaTextField
import com.veldalio.radio.core.firebase.auth.SchemaUiStateBoolean
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * `viewModel` is used only to reach the app settings for the policy URL; every form field and
 * account creation go through `registerViewModel`.
 */
@Composable
fun LoginUsernameScreen(
    themeColor: Color,
    viewModel: LoginViewModel,
    registerViewModel: RegisterViewModel,
    backgroundImageUrl: String?,
    imageUrl: String?,
    onCreateAccount: (Boolean) -> Unit,
    onBack: () -> Unit,
    onLogin: () -> Unit
) {
    // The scope is tied to this composition, so a creation request still running when the screen
    // leaves composition is cancelled with it.
    val coroutineScope = rememberCoroutineScope()
    val focus = LocalFocusManager.current
    // The value is read again on each recomposition; `currentState` drives the checkbox and
    // `currentStateErrors` drives the message under it.
    val readPrivacy: SchemaUiStateBoolean = registerViewModel.registerSchema.readPrivacy.collectAsState().value
    val showPrivacy = registerViewModel.showPrivacy.collectAsState().value
    // Held with `remember`, not `rememberSaveable`, so the flag resets to false if the composition
    // is recreated.
    var isCreating by remember { mutableStateOf(false) }
    // `observeAsState` without an initial value yields null until the LiveData emits, so the
    // dialog can receive a null policy URL at first.
    val settings = viewModel.appRepository.settings.observeAsState().value
    // Null means no attempt has been made yet; otherwise it holds the status from the latest
    // attempt.
    val errorLoginAttempt = remember {mutableStateOf<AuthenticationStatus?>(null)}
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.White)
    ) {
        AlertDialogUtilForLogin.PrivacyDialog(
            rls = settings?.urls?.policy,
            visible = showPrivacy,
            onHide = { registerViewModel.onPrivacyPolicyClicked() }
        )
        // This image fills the Box behind the Scaffold; the Scaffold's transparent container lets
        // it show through. `backgroundImageUrl` is used only by the app bar.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Scaffold(
            topBar = {
                AppBar(
                    title = StringProvider.get(StringProviderKey.REGISTER_TITLE),
                    backgroundImagePath = backgroundImageUrl,
                    backgroundColor = themeColor
                )
            },
            bottomBar = {
                ButtonBar(
                    nextButtonText = StringProvider.get(StringProviderKey.CREATE_ACCOUNT_TITLE).uppercase(),
                    prevButtonText = StringProvider.get(StringProviderKey.BACK_BUTTON_TITLE).uppercase(),
                    buttonColor = themeColor,
                    enableButtons = !isCreating,
                    prevClickAction = onBack,
                    nextClickAction = {
                        // Ignore repeated taps while an account creation is in progress
                        if(!isCreating){
                            // The flag is set synchronously before launching, so a second tap
                            // handled before the coroutine starts is already rejected.
                            isCreating = true
                            // The work runs on `Dispatchers.Default`, so both `onCreateAccount`
                            // calls also run on that background thread rather than the main
                            // thread.
                            coroutineScope.launch(Dispatchers.Default) {
                                val authResult = registerViewModel.registerSchema.createAccount()
                                // The status is stored before branching, so the banner and the
                                // login shortcut reflect every result, including success, which
                                // the check below hides.
                                errorLoginAttempt.value = authResult
                                when(authResult) {
                                    AuthenticationStatus.Success -> {
                                        // `isCreating` is left true here, keeping both bar buttons
                                        // disabled while the caller handles the successful
                                        // creation.
                                        onCreateAccount(true)
                                    }
                                    else -> {
                                        onCreateAccount(false)
                                        // Only a failed attempt re-enables the buttons, for
                                        // example after `WeakPassword`, so the user can correct
                                        // the form and retry.
                                        isCreating = false
                                    }
                                }
                            }
                        }
                    }
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            Box(modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .clickable {
                    // Tapping any empty area of the form drops focus, which dismisses the
                    // keyboard.
                    focus.clearFocus()
                }
                .verticalScroll(rememberScrollState())
            ){
                // The width cap plus TopCenter alignment keeps the form at most 400 dp wide and
                // centred on wide screens.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .widthIn(max = 400.dp)
                        .padding(20.dp)
                        .align(Alignment.TopCenter)
                ) {
                    // Any non-null, non-success status shows the banner; a status other than the
                    // three mapped below shows the pink box with empty text.
                    if((errorLoginAttempt.value != AuthenticationStatus.Success) && errorLoginAttempt.value != null) {
                        // This runs on every recomposition while a failure is stored, so it can
                        // log more than once per attempt.
                        Timber.i("CreateProfileFailure: ${errorLoginAttempt.value}")
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(
                                    Color(
                                        android.graphics.Color.parseColor("#f8d7da")
                                    ),
                                    RoundedCornerShape(10.dp)
                                )
                                .padding(10.dp)
                        ) {
                            Text(
                                text = when (errorLoginAttempt.value) {
                                    // These messages are fixed strings here, unlike the bar and
                                    // title texts that come from `StringProvider`.
                                    AuthenticationStatus.EmailAlreadyInUse -> "En konto med denne e-postadressen eksisterer allerede."
                                    AuthenticationStatus.WeakPassword -> "Vennligst fyll inn ett passord med minst 8 tegn"
                                    AuthenticationStatus.InvalidCredentials -> "Vennligst rett feil i skjemaet!"
                                    else -> ""
                                },
                                modifier = Modifier
                                    .fillMaxWidth(),
                                color = Color(
                                    android.graphics.Color.parseColor("#721c24")
                                ),
                            )
                        }
                        Spacer(modifier = Modifier.height(10.dp))
                    }
                    EmailTextField(
                        color = themeColor,
                        viewModel = registerViewModel
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    PasswordSchemaTextField(
                        viewModel = registerViewModel,
                        focusedBorderColor = themeColor
                    )

                    Spacer(modifier = Modifier.height(20.dp))
                    Row (
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ){
                        // Only the span between `pushLink` and `pop` is clickable; the leading
                        // sentence is plain text.
                        val str = buildAnnotatedString {
                            append("Ja, jeg har lest og godkjenner ")
                            // `tag` names the link annotation only; the visible link text appended
                            // below is a different string.
                            val tag = "personvernerklæringen"

                            pushLink(
                                LinkAnnotation.Clickable(
                                    tag,
                                    styles = TextLinkStyles(style = SpanStyle(color = themeColor, textDecoration = TextDecoration.Underline)),
                                    linkInteractionListener = {registerViewModel.onPrivacyPolicyClicked()},
                                )
                            )
                            append("personvernerklæringene")
                            append(".")
                            // `pop` comes after the full stop, so the period is also part of the
                            // clickable, underlined link.
                            pop()
                        }
                        // The checked state comes from the schema's flow; `updateCheck` must
                        // update that flow, or the checkbox will not change visually.
                        Checkbox(
                            checked = readPrivacy.currentState,
                            onCheckedChange = {
                                registerViewModel.registerSchema.updateCheck(it)
                            },
                            colors = CheckboxDefaults.colors(
                                checkedColor =themeColor
                            )
                        )
                        Text(text = str)
                    }
                    if(readPrivacy.currentStateErrors.isNotEmpty()){
                        Spacer(modifier = Modifier.height(8.dp))
                        // Only the first validation error is shown; the empty-string fallback is
                        // unreachable because the list is non-empty here.
                        RegisterErrorTextComponent(error = readPrivacy.currentStateErrors.firstOrNull() ?: "")
                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // The shortcut stays visible until a later attempt stores a different status,
                    // because the stored status is only replaced by a new result.
                    if(errorLoginAttempt.value == AuthenticationStatus.EmailAlreadyInUse) {
                        TextButton(
                            colors = ButtonDefaults.textButtonColors(
                                contentColor = Color.Black
                            ),
                            onClick = {
                                onLogin()
                            },
                            content = {
                                Text(
                                    text = "Klikk for å logge inn."
                                )
                            },
                        )

                    }
                    Spacer(modifier = Modifier.height(20.dp))
                    // This text comes from an Android string resource and uses the Material (not
                    // Material3) `Text`, unlike the other labels on this screen.
                    MaterialText(text = stringResource(R.string.register_description_text))
                    Spacer(modifier = Modifier.height(98.dp))
                }
            }
        }
    }
}
