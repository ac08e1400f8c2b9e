/*
 * Supplies the shared pieces of a Glance home-screen widget and its configuration screen. On the
 * widget side, it renders a login prompt that opens another installed app. It also builds the list
 * of episodes to show: up to three episodes that are neither started nor finished, tagged NEW,
 * plus recently listened episodes fetched by id through ApiRepository, tagged HEARD with their
 * stored progress. The configuration screen is regular Compose UI that edits two preference keys
 * in the widget's configuration state, and these are persisted only when the save button calls
 * applyConfiguration. A small Gson helper parses JSON into a caller-supplied type.
 */
package com.veldalio.radio.player.widgets

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.glance.Button
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.google.android.glance.appwidget.configuration.rememberAppWidgetConfigurationState
import com.google.gson.GsonBuilder
import com.veldalio.radio.core.models.classes.PodcastProgress
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.model.Episode
import com.veldalio.radio.core.network.response.ResultWrapper
import java.lang.reflect.Type
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@Composable
fun ErrorRequiredLoginComponent() {
    val context = LocalContext.current
    Column(
        modifier = GlanceModifier.fillMaxSize().background(Color(0xFFC6168D)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher entry, so the button appears only when there is an app to open; otherwise a
        // plain text instruction is shown instead.
        val launchIntent =
            context.packageManager.getLaunchIntentForPackage("com.veldalio.radio.p4")?.let { actionStartActivity(it) }
        if (launchIntent != null) {
            Button(
                text = "logg inn",
                onClick = launchIntent
            )
        } else {
            Text(text = "Åpne Lyden av Norge og logg inn", style = TextStyle(color = ColorProvider(Color.White)))
        }
    }
}

/**
 * Returns the receiver unchanged for a null intent, so callers can chain this without their own
 * null check.
 */
fun GlanceModifier.provideGlaceModifier(intent: Intent?): GlanceModifier {
    if (intent != null) {
        return this.clickable(actionStartActivity(intent))
    } else {
        return this
    }
}

/**
 * Mutates the receiver: every episode whose id is a key in progress or completed is removed from
 * it before NEW entries are picked. If the API call does not return Success, the result is an
 * empty list.
 */
suspend fun MutableList<Episode>.findGlanceEpisodes(
    progress: Map<Int, PodcastProgress?>?,
    completed: Map<Int, PodcastProgress?>?,
    apiRepository: ApiRepository
): List<PodcastGlanceTriple> {
    val result = mutableListOf<PodcastGlanceTriple>()
    progress?.forEach { progressEpisode ->
        removeAll(filter {
            it.id == progressEpisode.key
        }.toSet())
    }
    completed?.forEach { playedEpisode ->
        removeAll(filter {
            it.id == playedEpisode.key
        }.toSet())
    }
    // Each progress entry with a missing or unparseable timestamp is given the epoch instant
    // instead, so after the reversal below it sorts to the end.
    val df: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.forLanguageTag("nb"))
    val sortedProgress = progress?.map {
        PodcastGlancePair(it.key, it.value)
    }
        ?.sortedBy {
            val timestamp = it.progress?.timestamp
            if (timestamp != null) {
                try {
                    df.parse(timestamp)
                } catch (e: Exception) {
                    Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                        timeInMillis = 0
                    }.time
                }
            } else {
                Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
                    timeInMillis = 0
                }.time
            }
        }?.reversed()
    val cacheFilterInit = mutableListOf<Pair<Int, PodcastGlancePair>>()
    // Keeps only the two newest progress entries; the index is stored alongside each one, but only
    // the pair is read afterwards.
    sortedProgress?.let { sortedProgress ->
        sortedProgress.mapIndexed { idx, item -> idx to item }.filter { it.first < 2 }
            .forEach { (idx, it) ->
                Timber.i("LatestEpisodesLEtMESEEE22, ${it.progress?.timestamp}, ${it.id}")
                cacheFilterInit.add(idx to it)
            }
    }

    // The kept ids are sent as one comma-separated string, for example "7,2" for the entries with
    // ids 7 and 2.
    when (val ids =
        apiRepository.getEpisodesFromIds(cacheFilterInit.map { it.second.id }.joinToString(separator = ","))) {
        is ResultWrapper.Success -> {
            ids.value.map {
                Timber.i("LatestEpisodesLEtMESEEE, ${it.id}, ${it.title}")
            }
            // The newest progress entry is the only one that can become HEARD when NEW episodes
            // are also present.
            val cacheFilterData = cacheFilterInit.firstOrNull()
            // Example: with receiver ids [1,2,3,4,5], progress keys 2 and 7 (7 newer) and
            // completed key 3, removal leaves [1,4,5] and the API is asked for "7,2". If it
            // returns both, the result is NEW 1, NEW 4, NEW 5, then HEARD 7 with its progress, so
            // this branch yields at most four entries.
            if (isNotEmpty() && ids.value.isNotEmpty())
            {
                // forEachIndexed visits the whole list, but only indexes 0 to 2 are added.
                forEachIndexed{
                    i, episode ->
                    if(i < 3){
                        result.add(PodcastGlanceTriple(PodcastGlanceEpisodeType.NEW, episode, null))
                    }
                }
                cacheFilterData?.let {
                    val it2 = it.second
                    ids.value.firstOrNull { it4-> it4.id == it2.id }?.let { it3 ->
                        result.add(PodcastGlanceTriple(PodcastGlanceEpisodeType.HEARD,
                            it3, cacheFilterInit.firstOrNull { it4-> it4.second.id == it2.id }?.second?.progress))
                    }
                }

            }
            else {
                if(isNotEmpty())
                {
                    forEachIndexed{
                            i, episode ->
                        if(i < 3){
                            result.add(PodcastGlanceTriple(PodcastGlanceEpisodeType.NEW, episode, null))
                        }
                    }
                }
                else if(ids.value.isNotEmpty())
                {
                    // With no NEW candidates left, every fetched episode becomes HEARD, paired
                    // with the progress of the kept entry that has the same id, or null if none
                    // matches.
                    ids.value.forEach {
                        result.add(PodcastGlanceTriple(PodcastGlanceEpisodeType.HEARD,
                            it, cacheFilterInit.firstOrNull { it2-> it2.second.id == it.id }?.second?.progress))
                    }
                }
            }
        }

        else -> {
        }
    }

    return result
}

@Composable
fun ConfigMenu(widgetState: GlanceAppWidget, finish: () -> Unit) {
    // Changes assigned to internalState stay in this state object until applyConfiguration runs.
    val state = rememberAppWidgetConfigurationState(widgetState)
    val scope = rememberCoroutineScope()
    // Get the initial states
    val backgroundStateInit = (state.internalState as? Preferences)?.get(stringPreferencesKey("backgroundSettings")) == "invisible"
    // blackText reads as false when the key is absent or the state is not Preferences; likewise,
    // the background flag above is true only for the exact value "invisible".
    val colorStateInit = (state.internalState as? Preferences)?.get(booleanPreferencesKey("blackText")) ?: false
    // Without a glanceId there is no widget to configure, so the configuration is discarded and
    // nothing is drawn.
    if (state.glanceId == null) {
        state.discardConfiguration()
        return
    }

    androidx.compose.foundation.layout.Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start
    ) {
        // onChange receives the option's current selection, so each branch writes the opposite
        // value: an unselected option is switched on and a selected one switched off, which makes
        // the radio button behave as a toggle.
        ConfigMenuOption(
            label = "Usynlig bakgrunn",
            selected = backgroundStateInit,
            onChange = {
                if(it == false) {
                    // requireNotNull throws if the state holds no preferences;
                    // toMutablePreferences returns a mutable copy, so internalState is replaced
                    // with a new object rather than edited in place.
                    state.internalState = (requireNotNull(state.internalState) as Preferences)
                        .toMutablePreferences()
                        .apply {
                            set(stringPreferencesKey("backgroundSettings"), "invisible")
                        }
                } else {
                    state.internalState = (requireNotNull(state.internalState) as Preferences)
                        .toMutablePreferences()
                        .apply {
                            set(stringPreferencesKey("backgroundSettings"), "none")
                        }
                }
            }
        )
        // Uses the same toggle pattern for the text colour, but stores a boolean instead of a
        // string.
        ConfigMenuOption(
            label = "Svart tekst",
            selected = colorStateInit,
            onChange = {
                if(it == false) {
                    state.internalState = (requireNotNull(state.internalState) as Preferences)
                        .toMutablePreferences()
                        .apply {
                            set(booleanPreferencesKey("blackText"), true)
                        }
                } else {
                    state.internalState = (requireNotNull(state.internalState) as Preferences)
                        .toMutablePreferences()
                        .apply {
                            set(booleanPreferencesKey("blackText"), false)
                        }
                }
            }
        )
        androidx.compose.material3.Button(
            onClick = {
                scope.launch(Dispatchers.IO) {
                    state.applyConfiguration()
                    finish()
                }
            },
            modifier = Modifier.padding(horizontal = 15.dp, vertical = 5.dp)
        ){
            androidx.compose.material3.Text("Lagre oppsett")
        }
    }
}

@Composable
private fun ConfigMenuOption(
    label: String,
    selected: Boolean,
    onChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically
    ) {
        // A click passes the current selected value rather than a new one, so callers invert it
        // themselves.
        RadioButton(
            selected = selected,
            onClick = {
                onChange(selected)
            }
        )
        androidx.compose.material3.Text(text = label)
    }
}

/**
 * Builds a Gson with default settings on each call and deserializes according to typeToken, not T;
 * the result is returned as T without further checking.
 */
inline fun <reified T> parseArray(json: String, typeToken: Type): T {
    val gson = GsonBuilder()
        .create()
    return gson.fromJson(json, typeToken)
}
