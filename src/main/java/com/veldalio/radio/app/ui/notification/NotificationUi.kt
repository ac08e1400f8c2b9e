/*
 * Builds a Compose notification settings screen. It is a scrollable column with three boolean
 * preference toggles, followed by either a list of per-channel toggles with logos or a progress
 * indicator. Each toggle reads its starting value once from an optional Preferences DataStore and
 * keeps it in local remembered state. On change, a toggle updates that state, calls an event hook
 * and writes the new value back to the store in a coroutine. The main app view model can send the
 * screen back to the top through a flag.
 */
package com.veldalio.radio.app.ui.notification

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.core.graphics.toColorInt
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.core.models.classes.RadioChannelImageType
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import com.veldalio.radio.core.persistent.AppDataStore
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Labelled switch bound to the boolean preference named by key. With a null store it shows
 * defaultValue and never persists anything. Because the remembered state starts at false, the
 * switch can show unchecked for a moment until the effect below has loaded the real value.
 */
@Composable
fun NotificationSwitch(
    title: String,
    store: DataStore<Preferences>? = null,
    key: String,
    mainColor: Color, defaultValue: Boolean,
    onSwitch: (newValue: Boolean) -> Unit,
) {
    // Scope tied to this composition, so a pending store edit is cancelled if the switch leaves
    // the screen.
    val coroutineScope = rememberCoroutineScope()

    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 2.dp, bottom = 20.dp, start = 0.dp, end = 0.dp)
    )
    {
        val (text, switch) = createRefs()

        // Track the switch's checked state
        val checkedState = remember { mutableStateOf(false) }

        // Keyed on Unit, so it runs once each time the switch enters composition. firstOrNull
        // takes a single snapshot, so later changes to the store from elsewhere are not picked up.
        LaunchedEffect(Unit) {
            val preferences = store?.data?.firstOrNull()
            // A missing key or a null store falls back to defaultValue. For example, an absent
            // "news_preference" with defaultValue true gives a checked switch.
            checkedState.value = preferences?.get(booleanPreferencesKey(key)) ?: defaultValue
        }

        // Custom text label
        Text(
            text = title,
            modifier = Modifier.constrainAs(text) {
                start.linkTo(parent.start)
                // Linking the label's end to the switch's start, together with fillToConstraints
                // below, makes a long title wrap instead of running under the switch.
                end.linkTo(switch.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                width = Dimension.fillToConstraints
            },
            fontSize = 16.sp
        )

        // Switch with callback for state changes
        Switch(

            checked = checkedState.value,
            onCheckedChange = { newValue ->
                checkedState.value = newValue
                onSwitch(newValue)
                coroutineScope.launch {
                    // Local state and onSwitch are updated before this write finishes. The write
                    // is skipped when store is null.
                    store?.edit { preferences -> preferences[booleanPreferencesKey(key)] = newValue }
                }
            },
            modifier = Modifier
                .size(48.dp)
                .constrainAs(switch) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
                .padding(start = 10.dp, top = 0.dp, bottom = 0.dp, end = 0.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = mainColor,
                checkedTrackColor = mainColor,
                checkedTrackAlpha = 0.4f
            )
        )
    }
}

/**
 * Switch row for one radio channel, showing its logo and a toggle stored under key.
 */
@Composable
fun NotificationSwitchIcon(
    iconUrl: String,
    store: DataStore<Preferences>? = null,
    key: String,
    mainColor: Color,
    confirmViewModel: ConfirmUserStepsViewModel? = null
) {
    // The channel id is the part of key after the first underscore, so "channel_12" gives "12". A
    // key with no underscore makes this index throw.
    val radioChannelId = key.split("_")[1]
    val coroutineScope = rememberCoroutineScope()
    // Track the switch's checked state
    val keyState = remember { mutableStateOf(false) }


    // Runs once on entry. It does nothing when the store is null or yields no snapshot, which
    // leaves the switch off.
    LaunchedEffect(Unit) {
        val dataStoreCopy = store
        if (dataStoreCopy != null) {
            val preferences = dataStoreCopy.data.firstOrNull()
            if (preferences != null) {
                val selectedValue = preferences[booleanPreferencesKey(key)]
                // A value already stored for this channel always wins over the welcome-banner
                // fallback below.
                if (selectedValue != null) {
                    keyState.value = selectedValue
                } else {
                    // This is read as an Int channel id. A value of -1 or no value at all means
                    // there is no fallback, so the switch stays off and nothing is written.
                    val k = preferences[AppDataStore.WELCOME_BANNER_DONE_KEY]
                    if (k != -1 && k != null) {
                        dataStoreCopy.edit { preferences ->
                            // Enable the switch only for the channel stored under WELCOME_BANNER_DONE_KEY
                            preferences[booleanPreferencesKey(key)] = k == radioChannelId.toIntOrNull()
                        }
                        // If 12 is stored, "channel_12" becomes true and "channel_7" becomes
                        // false. A non-numeric id gives null and so false. Both outcomes are
                        // written first, so on the next load the stored value takes precedence.
                        keyState.value = k == radioChannelId.toIntOrNull()
                    }
                }
            }
        }
    }

    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = 20.dp, start = 0.dp, end = 0.dp)
    )
    {
        val (image, switch) = createRefs()
        val context = LocalContext.current
        // A new image request is built on every recomposition of this layout, and it crossfades in
        // when the logo loads.
        val imageRadioChannel = ImageRequest.Builder(context)
            .data(iconUrl)
            .crossfade(true)
            .build()
        // Channel logo
        AsyncImage(
            model = imageRadioChannel,
            contentDescription = null,
            modifier = Modifier
                .height(48.dp)
                .constrainAs(image) {
                    start.linkTo(parent.start)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                },
            contentScale = ContentScale.FillHeight
        )

        // Switch with callback for state changes
        Switch(
            checked = keyState.value,
            onCheckedChange = { newValue ->
                keyState.value = newValue
                confirmViewModel?.eventRepository?.changesChannelSubscription(radioChannelId, newValue)
                coroutineScope.launch {
                    // The view model, when present, hears about the change before the store write
                    // is launched. Both use the id taken from key.
                    store?.edit { preferences -> preferences[booleanPreferencesKey(key)] = newValue }
                }
            },
            modifier = Modifier
                .constrainAs(switch) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                }
                .padding(start = 10.dp, top = 0.dp, bottom = 0.dp, end = 0.dp),
            colors = SwitchDefaults.colors(
                checkedThumbColor = mainColor,
                checkedTrackColor = mainColor,
                checkedTrackAlpha = 0.4f
            )
        )
    }
}

/**
 * Bold, full-width section title with 20dp of space above it.
 */
@Composable
fun NotificationHeader(title: String, color: Color, fontSize: TextUnit = 18.sp) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 20.dp, bottom = 0.dp, start = 0.dp, end = 0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth(),
            color = color,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Header plus a single labelled switch with 10dp side padding, followed by a divider.
 */
@PreviewAbsolute
@Composable
fun NotificationBox(
    headerTitle: String, title: String, key: String,
    mainColor: Color, defaultValue: Boolean,
    store: DataStore<Preferences>? = null, onSwitch: (channelId: Boolean) -> Unit
) {
    Column {
        Column(modifier = Modifier.padding(top = 0.dp, bottom = 0.dp, start = 10.dp, end = 10.dp)) {
            NotificationHeader(title = headerTitle, color = Color.Black)
            NotificationSwitch(title, store, key, mainColor, defaultValue = defaultValue, onSwitch)
        }

        // The divider sits outside the padded column, so it spans the full width.
        Divider(modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Section with one logo switch per channel. Each switch is keyed "channel_<id>" and uses the
 * channel's LOGO_PRIMARY image.
 */
@PreviewAbsolute
@Composable
fun NotificationRadioChannelBox(headerTitle: String, channels: List<RadioChannelItem>, mainColor: Color, store: DataStore<Preferences>? = null, confirmViewModel: ConfirmUserStepsViewModel? = null) {
    Column(modifier = Modifier.padding(top = 0.dp, bottom = 10.dp, start = 10.dp, end = 10.dp)) {
        NotificationHeader(title = headerTitle, color = Color.Black)
        channels.forEach { channel ->
            NotificationSwitchIcon(
                iconUrl = channel.getImageUrl(RadioChannelImageType.LOGO_PRIMARY),
                store = store,
                "channel_${channel.id}",
                mainColor,
                confirmViewModel
            )
            // A divider follows every row, including the last one.
            Divider(modifier = Modifier.fillMaxWidth())
        }
    }
}


/**
 * Full settings screen. It shares one store among all toggles, and it routes toggle changes to the
 * confirm view model's event repository when one is given.
 */
@Composable
fun NotificationView(
    mainColor: Color,
    channels: List<RadioChannelItem>,
    store: DataStore<Preferences>?,
    values: PaddingValues = PaddingValues(0.dp),
    showChannels: Boolean = true,
    mainAppViewModel: MainAppViewModel? = null,
    confirmViewModel: ConfirmUserStepsViewModel? = null
) {
    val scrollState = rememberScrollState()
    // Scroll-to-top is wired up only when a main app view model is supplied.
    mainAppViewModel?.let {
        val scrollToTop = mainAppViewModel.scrollToTop.observeAsState()
        // The effect restarts whenever the observed flag changes. The initial null value from
        // observeAsState does not scroll.
        LaunchedEffect(scrollToTop.value) {
            if (scrollToTop.value == true) {
                scrollState.animateScrollTo(0)
                // Clearing the flag after scrolling lets a later true change the observed value
                // again and restart the effect. Without this, a second request would be lost.
                mainAppViewModel.setScrollTop(false)
            }
        }
    }
    // Padding from values is applied before verticalScroll, so the insets stay fixed while the
    // content scrolls inside them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(values)
            .verticalScroll(scrollState)

    ) {

        // BOKSEN
        NotificationBox(
            headerTitle = StringProvider.get(StringProviderKey.GET_NOTIFICATION_NEWS_HEADER_TITLE),
            title = StringProvider.get(StringProviderKey.GET_NOTIFICATION_NEWS_TITLE),
            key = "news_preference",
            mainColor = mainColor, defaultValue = true, store = store, onSwitch = { confirmViewModel?.eventRepository?.changesNewsSubscription(it) }
        )
        // All three fixed toggles default to on when their key has never been stored.
        NotificationBox(
            headerTitle = StringProvider.get(StringProviderKey.GET_NOTIFICATION_PODCAST_HEADER_TITLE),
            title = StringProvider.get(StringProviderKey.GET_NOTIFICATION_PODCAST_TITLE),
            key = "podcast_preference",
            mainColor = mainColor, defaultValue = true, store = store, onSwitch = { confirmViewModel?.eventRepository?.changesPodcastSubscription() }
        )
        NotificationBox(
            headerTitle = StringProvider.get(StringProviderKey.QUESTION_ANNOUNCEMENT_HEADER_TITLE),
            title = StringProvider.get(StringProviderKey.QUESTION_ANNOUNCEMENT_TITLE),
            key = "question_preference",
            mainColor = mainColor, defaultValue = true, store = store, onSwitch = { confirmViewModel?.eventRepository?.changesPollSubscription(it) }
        )
        // When showChannels is false, a centred spinner in mainColor appears where the channel
        // list would be.
        if (showChannels) {
            NotificationRadioChannelBox(
                headerTitle = StringProvider.get(StringProviderKey.CHANNEL_CHOICE_HEADER_TITLE),
                channels = channels,
                mainColor = mainColor,
                store = store,
                confirmViewModel = confirmViewModel,
            )
        }else{
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 20.dp, bottom = 0.dp, start = 0.dp, end = 0.dp),horizontalAlignment = Alignment.CenterHorizontally) {
                CircularProgressIndicator(color = mainColor)
            }
        }
    }
}

/**
 * Like the previews below, this one passes no store, so it only shows default values and saves
 * nothing.
 */
@PreviewAbsolute
@Composable
fun PreviewNotificationBox() {
    NotificationBox(
        headerTitle = StringProvider.get(StringProviderKey.GET_NOTIFICATION_NEWS_HEADER_TITLE),
        title = StringProvider.get(StringProviderKey.GET_NOTIFICATION_NEWS_TITLE),
        key = "channel_1",
        mainColor = Color("#333222".toColorInt()), defaultValue = true, onSwitch = {}
    )
}


@PreviewAbsolute
@Composable
fun PreviewNotificationSwitchIcon() {
    // Key "channel_1" gives channel id "1". With no store the effect does nothing, so the switch
    // shows off and the empty URL loads no logo.
    NotificationSwitchIcon(iconUrl = "", key = "channel_1", mainColor = Color("#333222".toColorInt()))
}

@PreviewAbsolute
@Composable
fun PreviewNotificationHeader() {
    NotificationHeader(title = "Nyheter", color = Color.Black)
}

@PreviewAbsolute
@Composable
fun NotificationSwitchPreview() {
    // With no store the switch starts at defaultValue false, and toggling it changes only local
    // state.
    NotificationSwitch(
        "Motta nyhetsvarsler fra Eksempelradio",
        mainColor = Color("#333666".toColorInt()), key = "channel_1", defaultValue = false, onSwitch = {}
    )
}
