/*
 * Shows an onboarding step where the user picks one favourite channel over a cropped background
 * image, with a themed app bar and a continue button. The chosen channel id is held in local
 * Compose state. The channel list toggles it, and the button stays disabled while it is null.
 * Pressing the button writes the id to the view model's preference store under the welcome-banner
 * key on a background dispatcher. Only after that write returns does it call onNavigate with
 * nextPath on the main thread.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.edit
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.app.ui.components.BannerChannelChoice
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.persistent.AppDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * nextPath is passed unchanged to onNavigate, and viewModel is used only for its pref store.
 */
@Composable
fun NewAppBannerScreen(
    nextPath: String?,
    backgroundImageUrl: String?,
    headerImageUrl: String?,
    themeColor: androidx.compose.ui.graphics.Color,
    channels: List<RadioChannelItem>,
    viewModel: ConfirmUserStepsViewModel,
    onNavigate: (String?) -> Unit,
) {
    // This scope is tied to the composition, so if the screen leaves composition before the save
    // finishes, the save coroutine is cancelled with it.
    val scope = rememberCoroutineScope()

    // Null means no channel is chosen, and at most one id is held at a time. Because this uses
    // remember rather than rememberSaveable, the choice is lost on a configuration change.
    var selectedChannelId by remember { mutableStateOf<Int?>(null) }


    Box(
        modifier = androidx.compose.ui.Modifier
            .fillMaxSize()
            .background(androidx.compose.ui.graphics.Color.White),
        contentAlignment = Alignment.TopStart,
    ) {
        val context = LocalContext.current
        // The image is drawn first, so the Scaffold, with its transparent container colour, is
        // laid over it.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(backgroundImageUrl)
                .build(),
            contentDescription = null,
            modifier = androidx.compose.ui.Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Scaffold(
            topBar = {
                AppBar(
                    title = "Velg favorittkanal",
                    backgroundImagePath = headerImageUrl,
                    backgroundColor = themeColor,
                    )
            },
            bottomBar = {
                ButtonBar(
                    buttonText = "Fortsett",
                    buttonColor = themeColor,
                    enableButton = selectedChannelId != null,
                    nextClickAction = {
                        val channelId = selectedChannelId
                        if (channelId != null) {
                            // The write runs off the main thread. It stores the local channelId
                            // copy, which is the value already checked as non-null, even if the
                            // selection changes in the meantime.
                            scope.launch(context = Dispatchers.Default) {
                                viewModel.pref.edit { prefs ->
                                    prefs[AppDataStore.WELCOME_BANNER_DONE_KEY] = channelId
                                }
                                // The outer coroutine runs on Dispatchers.Default, so navigation
                                // is sent back to the main thread. Because it is launched after
                                // edit returns, the preference is already saved when navigation
                                // happens.
                                MainScope().launch {
                                    onNavigate(nextPath)
                                }
                            }
                        }
                    },
                )
            },
            containerColor = androidx.compose.ui.graphics.Color.Transparent,
        ) { innerPadding ->

            Column(
                modifier = androidx.compose.ui.Modifier
                    .fillMaxSize()
                    .padding(
                        top = innerPadding.calculateTopPadding(),
                        bottom = innerPadding.calculateBottomPadding()
                    )
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // fillMaxSize(0.8f) limits the channel list to 80% of the outer column's width and
                // height.
                Column(
                    modifier = androidx.compose.ui.Modifier
                        .fillMaxSize(0.8f)
                        .padding(top = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    BannerChannelChoice(
                        items = channels,
                        color = themeColor,
                        selectedChannelId = selectedChannelId,
                        onToggle = {
                            if (selectedChannelId == it) {
                                // Tapping the selected channel again clears the choice and
                                // disables the button. For example, if 5 is selected, tapping 5
                                // gives null.
                                selectedChannelId = null
                            } else {
                                // Tapping any other channel replaces the choice. For example, if 5
                                // is selected, tapping 7 gives 7.
                                selectedChannelId = it
                            }
                        }
                    )
                }
            }
        }
    }
}
