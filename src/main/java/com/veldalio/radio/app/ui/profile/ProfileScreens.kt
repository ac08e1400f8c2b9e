/*
 * Compose screens of the profile area: a hub listing the profile entries, plus sub screens for
 * changing the password, closing the account, choosing stream quality, listing licences and
 * showing a web page. Navigation is handed back to the caller through lambdas, and state is read
 * from view models and from a Preferences DataStore. Sound quality is stored as one of the values
 * in soundQualityOptions under a wifi key and a mobile key. The hub reads both keys for its row
 * labels and passes the chosen key's name to SoundQualityScreen, which rebuilds the key from that
 * name to read and write it. A Context helper builds a support e-mail intent with the user's ids
 * in the body.
 */
package com.veldalio.radio.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.accompanist.web.WebView
import com.google.accompanist.web.rememberWebViewState
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.models.enums.AuthenticationStatus
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.sealed.UserSignedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** Text of the selection rows of the sound quality screen, by stored value. */
private val soundQualityOptions = listOf(
    "low_aac" to "Lav (AAC)",
    "medium_aac" to "Middels (AAC)",
    "medium_mp3" to "Middels (MP3)",
    "high_aac" to "Høy (AAC)",
    "high_mp3" to "Høy (MP3)",
)

/**
 * Looks up the stored value in soundQualityOptions and returns its label. A null or unlisted value
 * falls back to the medium MP3 label, so a preference that has not been written yet still shows a
 * status. For example "high_aac" gives "Høy (AAC)", while null gives "Middels (MP3)".
 */
private fun soundQualityLabel(value: String?): String =
    soundQualityOptions.firstOrNull { it.first == value }?.second ?: "Middels (MP3)"

/**
 * One tappable row of the profile list.
 */
@Composable
private fun ProfileRow(text: String, color: Color = Color.White, status: String? = null, onClick: () -> Unit) {
    // The whole row is the click target and is at least 56 dp tall. The label takes the remaining
    // width through weight, so a long label wraps instead of pushing the status off the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 56.dp)
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text = text, color = color, fontSize = 16.sp, modifier = Modifier.weight(1f))
        // The status text is drawn only when one is given; rows without it show the label alone.
        if (status != null) {
            Text(text = status, color = Color(0xFFC6C6C6), fontSize = 14.sp)
        }
    }
    // Every row draws its own divider below it, so callers can stack rows without adding
    // separators.
    Divider(color = Color(0x33FFFFFF))
}

/**
 * The profile hub: the signed-in user's name, links to the profile sub pages, sound quality
 * choices, downloaded podcast storage and the developer entries for developer users.
 */
@Composable
fun ProfileScreen(
    themeColor: Color,
    profile: Profile?,
    profilePreference: ProfilePreferenceViewModel,
    mainAppViewModel: MainAppViewModel,
    oTPublishersHeadlessSDKClick: () -> Unit,
    onEmailClick: () -> Unit,
    onPolicyClick: () -> Unit,
    onSupportClick: () -> Unit,
    onMyProfileClick: () -> Unit,
    onNotificationsClick: () -> Unit,
    onAdsClick: () -> Unit,
    onLicensesClick: () -> Unit,
    onSoundQualityClick: (key: String, title: String) -> Unit,
    featuresPopupClick: () -> Unit,
    onDeveloperPlayerDetailsClick: () -> Unit,
    onClearPodcastFilesClick: () -> Unit,
) {
    val scrollState = rememberScrollState()
    // scrollToTop is shared with MainAppViewModel. Reading it as State lets the effect below
    // restart whenever its value changes.
    val scrollToTop = mainAppViewModel.scrollToTop.observeAsState(false)
    val storageUsage by profilePreference.storageUsages.observeAsState()
    val isDeveloper by profilePreference.isDeveloper.observeAsState(false)
    // The mapped flows are remembered per view model, because building a new flow on each
    // recomposition would make collectAsState drop and restart its collection. Both start at null,
    // which soundQualityLabel shows as the fallback label until DataStore emits.
    val wifiQuality by remember(profilePreference) {
        profilePreference.pref.data.map { it[AppDataStore.SOUND_QUALITY_WIFI] }
    }.collectAsState(null)
    val mobileQuality by remember(profilePreference) {
        profilePreference.pref.data.map { it[AppDataStore.SOUND_QUALITY_MOBILE] }
    }.collectAsState(null)

    // Keyed on the flag's value, so the scroll check runs on first composition and again each time
    // the flag changes.
    LaunchedEffect(scrollToTop.value) {
        scrollToTopIfNeeded(scrollToTop, scrollState, mainAppViewModel)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
    ) {
        // Blank parts are dropped before joining. A set first name with a blank last name gives
        // just the first name with no trailing space, and with no usable part the header falls
        // back to "Profil".
        val name = listOfNotNull(profile?.firstName, profile?.lastName)
            .filter { it.isNotBlank() }
            .joinToString(" ")
        Text(
            text = if (name.isBlank()) "Profil" else name,
            color = Color.White,
            fontSize = 22.sp,
            modifier = Modifier.padding(16.dp)
        )
        // The e-mail line is shown only for a non-blank address; a null profile hides it too.
        if (!profile?.email.isNullOrBlank()) {
            Text(
                text = profile?.email ?: "",
                color = Color(0xFFC6C6C6),
                fontSize = 14.sp,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp)
            )
        }
        Divider(color = Color(0x33FFFFFF))
        ProfileRow("Min profil", onClick = onMyProfileClick)
        ProfileRow("Varslinger", onClick = onNotificationsClick)
        ProfileRow("Annonseinnstillinger", onClick = onAdsClick)
        ProfileRow("Samtykke", onClick = oTPublishersHeadlessSDKClick)
        // The row passes the preference key's name rather than the key itself. SoundQualityScreen
        // turns that name back into a string key, so both sides rely on the key being a string
        // preference.
        ProfileRow(
            "Lydkvalitet wifi",
            status = soundQualityLabel(wifiQuality),
            onClick = { onSoundQualityClick(AppDataStore.SOUND_QUALITY_WIFI.name, "Lydkvalitet wifi") }
        )
        ProfileRow(
            "Lydkvalitet mobilnett",
            status = soundQualityLabel(mobileQuality),
            onClick = { onSoundQualityClick(AppDataStore.SOUND_QUALITY_MOBILE.name, "Lydkvalitet mobilnett") }
        )
        // storageUsage is null until the LiveData has a value, and in that case the row shows no
        // status.
        ProfileRow("Slett nedlastede podkaster", status = storageUsage, onClick = onClearPodcastFilesClick)
        ProfileRow("Nyheter i appen", onClick = featuresPopupClick)
        ProfileRow("Kundeservice", onClick = onSupportClick)
        ProfileRow("Send e-post", onClick = onEmailClick)
        ProfileRow("Personvern", onClick = onPolicyClick)
        ProfileRow("Lisenser", onClick = onLicensesClick)
        // Developer entries use the theme colour so they stand apart from the plain white rows.
        if (isDeveloper == true) {
            ProfileRow("Spiller detaljer", color = themeColor, onClick = onDeveloperPlayerDetailsClick)
        }
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * Opens the user's e-mail app with a message to support that carries the signed-in user's id.
 */
fun Context.composeEmail(currentUser: UserSignedIn) {
    // ACTION_SENDTO with a bare mailto: URI limits the handlers to e-mail apps. The body opens
    // with blank lines so the user types above the footer. The footer carries uid, or the user
    // object's id when uid is null.
    val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:")
        putExtra(Intent.EXTRA_SUBJECT, "Tilbakemelding")
        putExtra(
            Intent.EXTRA_TEXT,
            "\n\n---\nBruker-id: ${currentUser.uid ?: currentUser.user.id}\nE-post: ${currentUser.user.email}"
        )
        // Both this intent and the chooser get FLAG_ACTIVITY_NEW_TASK, because the receiver may be
        // a non-activity context, where starting an activity without a new task throws.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // When no app can take the intent, startActivity throws ActivityNotFoundException. It is
    // caught here and the user gets a toast instead.
    try {
        startActivity(Intent.createChooser(intent, "Send e-post").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: android.content.ActivityNotFoundException) {
        toastErrorMsg("Fant ingen e-post-app", this)
    }
}

/**
 * Change of password: old password, new password and its repeat. The view model validates and
 * reports the result; a successful change goes back through [pop].
 */
@Composable
fun EditPasswordScreen(
    topBarText: String,
    themeColor: Color,
    validationViewModel: EditPasswordViewModel,
    pop: () -> Unit
) {
    val context = LocalContext.current
    // status gates the button: while it is anything but None the button stays disabled, so a
    // second press waits until the view model sets it back to None.
    val status by validationViewModel.passwordChangeStatus.observeAsState(EditPasswordStatus.None)
    val clickStatus by validationViewModel.editPasswordButtonClickStatus.observeAsState()
    var oldPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var repeatPassword by remember { mutableStateOf("") }
    // Recomputed on every recomposition from the current field values, so the error text under the
    // repeat field and the button state follow each keystroke.
    val passwordsEqual = validationViewModel.validatePasswordsEqual(newPassword, repeatPassword)

    // Runs each time the view model posts a new status and message pair. A null value, as before
    // the first press, does nothing.
    LaunchedEffect(clickStatus) {
        val (authStatus, message) = clickStatus ?: return@LaunchedEffect
        // Unknown is ignored. Success shows the message, clears the status and leaves the screen.
        // Any other status shows the message and clears the status, leaving the user on the screen
        // to try again.
        when (authStatus) {
            AuthenticationStatus.Unknown -> {}
            AuthenticationStatus.Success -> {
                if (!message.isNullOrBlank()) toastErrorMsg(message, context)
                validationViewModel.resetEditBtnStatus()
                pop()
            }
            else -> {
                if (!message.isNullOrBlank()) toastErrorMsg(message, context)
                validationViewModel.resetEditBtnStatus()
            }
        }
    }

    Scaffold(
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = topBarText,
                backgroundImagePath = null,
                backButtonClick = pop
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 15.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            PasswordField(oldPassword, "Gammelt passord") { oldPassword = it }
            Spacer(modifier = Modifier.height(10.dp))
            PasswordField(newPassword, "Nytt passord") { newPassword = it }
            Spacer(modifier = Modifier.height(10.dp))
            PasswordField(repeatPassword, "Gjenta nytt passord", isError = !passwordsEqual) { repeatPassword = it }
            if (!passwordsEqual) {
                Text("Passordene er ikke like", color = Color.Red, fontSize = 12.sp, modifier = Modifier.fillMaxWidth())
            }
            Spacer(modifier = Modifier.height(20.dp))
            // Enabled only when the two new passwords agree and status is None. The old password
            // is not checked here; it goes to the view model as typed.
            Button(
                enabled = passwordsEqual && status == EditPasswordStatus.None,
                onClick = { validationViewModel.editPassword(oldPassword, newPassword, repeatPassword) },
                colors = ButtonDefaults.buttonColors(backgroundColor = themeColor, contentColor = Color.White)
            ) {
                Row {
                    EditPasswordLabel()
                }
            }
        }
    }
}

/**
 * Shared field for the three password inputs: single line, masked, with a password keyboard. It is
 * marked as an error only when the caller passes isError, which only the repeat field does.
 */
@Composable
private fun PasswordField(value: String, label: String, isError: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        isError = isError,
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth()
    )
}

/**
 * Closing of the account: explains what happens, then deletes on [deleteUserOnClick] (which asks
 * for confirmation) or goes back on [cancelOnClick].
 */
@Composable
fun EndAccountScreen(
    header: String,
    themeColor: Color,
    headerImageUrl: String?,
    deleteUserOnClick: () -> Unit,
    cancelOnClick: () -> Unit
) {
    // The back button and the cancel button both call cancelOnClick, so leaving by either path
    // behaves the same.
    Scaffold(
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = header,
                backgroundImagePath = headerImageUrl,
                backButtonClick = cancelOnClick
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 15.dp)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(20.dp))
            Text(
                text = "Når du avslutter kontoen blir profilen din og alle data knyttet til den slettet. Dette kan ikke angres.",
                color = Color.White,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(20.dp))
            // The button only forwards the click; any confirmation and the deletion itself are
            // left to deleteUserOnClick.
            Button(
                onClick = deleteUserOnClick,
                colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red, contentColor = Color.White)
            ) {
                EndAccountButtonContent(EditPasswordStatus.None)
            }
            Spacer(modifier = Modifier.height(10.dp))
            TextButton(onClick = cancelOnClick) {
                Text("Avbryt", color = themeColor)
            }
        }
    }
}

/**
 * Choice of stream quality for the preference named by [showBottomSheet] (the wifi or mobile
 * key). A missing choice is first stored as the default.
 */
@Composable
fun SoundQualityScreen(
    pref: DataStore<Preferences>,
    showBottomSheet: String?,
    themeColor: Color,
    screenTitle: String?,
    profilePreferenceViewModel: ProfilePreferenceViewModel,
    clearBackStack: () -> Unit
) {
    // Writes run in this composition's scope, so a write still running is cancelled if the screen
    // leaves the composition.
    val scope = rememberCoroutineScope()
    val headerImage by profilePreferenceViewModel.headerImage.collectAsState()
    // Reads the value stored under the key named by showBottomSheet. With no key the flow gives
    // null, so no radio button is selected. The flow is remembered per DataStore and key so it is
    // not rebuilt on each recomposition.
    val chosen by remember(pref, showBottomSheet) {
        pref.data.map { prefs -> showBottomSheet?.let { prefs[stringPreferencesKey(it)] } }
    }.collectAsState(null)

    // Runs once for each DataStore and key pair, and again if either changes.
    LaunchedEffect(pref, showBottomSheet) {
        loadDefaultQuality(pref, showBottomSheet)
    }

    Scaffold(
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = screenTitle ?: "Lydkvalitet",
                backgroundImagePath = headerImage,
                backButtonClick = clearBackStack
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // One row per entry of soundQualityOptions, in list order. A row is selected when its
            // stored value equals the one read from DataStore, so the mark moves once the write
            // comes back through pref.data.
            soundQualityOptions.forEach { (value, label) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .clickable {
                            // Tapping the row and tapping its radio button start the same write on
                            // the IO dispatcher, so both targets give the same result.
                            scope.launch(Dispatchers.IO) {
                                updateSoundQualityPreference(showBottomSheet, pref, value)
                            }
                        }
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = label, color = Color.White, fontSize = 16.sp, modifier = Modifier.weight(1f))
                    RadioButton(
                        selected = chosen == value,
                        onClick = {
                            scope.launch(Dispatchers.IO) {
                                updateSoundQualityPreference(showBottomSheet, pref, value)
                            }
                        },
                        colors = RadioButtonDefaults.colors(selectedColor = themeColor)
                    )
                }
                Divider(color = Color(0x33FFFFFF))
            }
        }
    }
}

/** Libraries the app is built with, and their licences. */
private val licenses = listOf(
    "AndroidX / Jetpack Compose" to "Apache License 2.0",
    "AndroidX Media3" to "Apache License 2.0",
    "AndroidX Room" to "Apache License 2.0",
    "Accompanist" to "Apache License 2.0",
    "Kotlin / kotlinx.coroutines" to "Apache License 2.0",
    "Koin" to "Apache License 2.0",
    "Retrofit / OkHttp" to "Apache License 2.0",
    "Coil" to "Apache License 2.0",
    "Timber" to "Apache License 2.0",
)

/**
 * Lists the third party libraries and their licences.
 */
@Composable
fun LicensesScreen(
    themeColor: Color,
    topAppBarTitle: String,
    mainAppViewModel: MainAppViewModel,
    onNavigateBack: () -> Unit
) {
    // The header image is collected as state, so the app bar follows changes made in
    // MainAppViewModel.
    val headerImage by mainAppViewModel.headerImage.collectAsState()
    Scaffold(
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = topAppBarTitle,
                backgroundImagePath = headerImage,
                backButtonClick = onNavigateBack
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
        ) {
            // Each licence is a two-line entry, library above licence, followed by a divider.
            licenses.forEach { (library, license) ->
                Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
                    Text(text = library, color = Color.White, fontSize = 16.sp)
                    Text(text = license, color = Color(0xFFC6C6C6), fontSize = 12.sp)
                }
                Divider(color = Color(0x33FFFFFF))
            }
        }
    }
}

/**
 * Shows [url] in a web view under an app bar titled [title]. The page is given the user's
 * consent state through [UrlsWebViewClient].
 */
@Composable
fun UrlsScreen(
    title: String,
    url: String?,
    viewModel: UrlsViewModel,
    themeColor: Color,
    backPressed: () -> Unit
) {
    val context = LocalContext.current
    val headerImage by viewModel.headerImage.collectAsState()
    // A null url is passed on as an empty string.
    val state = rememberWebViewState(url ?: "")
    // The client is remembered per view model, and the consent script is fetched only when it is
    // built. Recompositions therefore reuse the same client and script instead of asking the
    // repository again.
    val client = remember(viewModel) {
        val javascript = Ref.ObjectRef<String>()
        javascript.element = viewModel.oneTrustRepository.otConsentJSForWebView()
        UrlsWebViewClient(context, javascript)
    }
    Scaffold(
        topBar = {
            AppBarWithBackButton(
                backgroundColor = themeColor,
                title = title,
                backgroundImagePath = headerImage,
                backButtonClick = backPressed
            )
        }
    ) { padding ->
        WebView(
            state = state,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            onCreated = { webView ->
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true
            },
            client = client
        )
    }
}
