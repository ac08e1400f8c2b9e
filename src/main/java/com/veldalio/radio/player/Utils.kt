package com.veldalio.radio.player

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.veldalio.radio.core.models.classes.Profile
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.player.model.EpisodePlayed
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.firstOrNull
import timber.log.Timber

private const val AUTHORITY = "com.veldalio.radio.player"

/**
 * Calculates the next channel ID in a circular sequence.
 *
 * If the current channel ID is present in the provided list of channels,
 * this function returns the ID of the next channel in the sequence.
 * If the current channel is the last in the list, it wraps around to the first channel.
 * Returns 0 if the current channel ID is not found in the list.
 *
 * @param channelId The current channel ID.
 * @param mappingList The list of available radio channels.
 * @return The next channel ID, or 0 if the current channel ID is not in the list.
 */
fun calculateNextChannelId(channelId: Int, mappingList: List<RadioChannelItem>): Int {
    var i = 0
    // With duplicate ids, only the first match is used.
    val index = mappingList.indexOfFirst { it.id == channelId }
    if (index != -1) {

        // next index
        i = if (index == mappingList.size - 1)
            // Wraps to the first item, e.g. ids [3,7,9] with 9 give 3. A single-item list returns
            // its own id.
            mappingList.firstOrNull()?.id ?: 0
        else {
            val nextItem = mappingList[index + 1]
            // A null id yields 0, the same as not found, so callers cannot tell the two apart.
            nextItem.id ?: 0
        }
    }

    return i
}

/**
 * Calculates the previous channel ID in a list of radio channels.
 *
 * Given the current `channelId` and a `mappingList` of available channels,
 * this function returns the ID of the previous channel in the list.
 * If the `channelId` is the first in the list, it circularly loops to the last channel's ID.
 * If the `channelId` is not found in the list, it returns 0.
 *
 * @param channelId The current channel ID.
 * @param mappingList The list of available radio channels.
 * @return The ID of the previous channel in the list, or 0 if `channelId` is not found.
 */
fun calculatePrevChannelId(channelId: Int, mappingList: List<RadioChannelItem>): Int {
    var i = 0
    val index = mappingList.indexOfFirst { it.id == channelId }
    if (index != -1) {
        // prev Index

        i = if (index == 0)
            // Wraps to the last item, e.g. ids [3,7,9] with 3 give 9.
            mappingList.lastOrNull()?.id ?: 0
        else {
            val prevItem = mappingList[index - 1]
            prevItem.id ?: 0
        }
    }

    return i
}

/**
 * Sorts a list of [EpisodePlayed] objects based on their last played timestamp in ascending order (oldest first).
 *
 * The sorting is performed using `compareBy`, comparing the timestamps of the episodes.
 * Timestamps are parsed from the `lastPlayed.timestamp` field of the [EpisodePlayed] object.
 * If a timestamp is empty or invalid, it defaults to 0L, effectively placing such episodes at the start of the sorted list.
 *
 * @param listEpisodePlayed The list of [EpisodePlayed] objects to be sorted.
 * @return A new list containing the sorted [EpisodePlayed] objects.
 */
fun sortByTimeStamp(listEpisodePlayed: List<EpisodePlayed>): List<EpisodePlayed> {
    // A new formatter per call, because SimpleDateFormat keeps mutable parse state and must not be
    // shared across threads.
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH)
    Timber.i("EpisodesPlayed $listEpisodePlayed")
    return listEpisodePlayed.sortedWith(compareBy<EpisodePlayed>(
        { episodePlayed ->
            val ts = episodePlayed.lastPlayed.timestamp
            // An empty or unparsable timestamp sorts as 0L, ahead of every parsed time. A null key
            // from parse sorts before all of them under compareBy.
            if (ts != "") try {
                sdf.parse(ts)?.time
            } catch (e: ParseException) {
                0L
            }
            else 0L
        },
    ))
}

/**
 * Produces a stream URL with added query parameters based on configuration, user profile, and other factors.
 *
 * This function dynamically appends various query parameters to the base stream URL.
 * These parameters can be influenced by factors such as app settings (e.g., OneTrust consent),
 * user's profile (age, gender, postcode), advertising ID, and platform-specific logic (e.g., automotive mode).
 *
 * The state of one-trust C0004 consent is also updated in the provided [DataStore].
 *
 * @param url The base stream URL to which parameters will be added.
 * @param store The [DataStore] instance for persisting and retrieving preferences.
 * @param oneTrustRepository Repository for accessing OneTrust consent status.
 * @param profile The user's profile information (gender, birth date, postcode).
 * @param audiences A list of audience segments to be included if consent is granted.
 * @param context The Android context, used for accessing default shared preferences (e.g., IAB TCF string).
 * @param adId The advertising ID, typically used for targeted advertising.
 * @param isLimitedAdTracking Flag indicating if the user has opted out of personalized ads.
 * @param authenticator [FirebaseAuthenticator] for retrieving the user's UID.
 * @param isAutomotive Flag indicating if the app is running in an automotive environment, which may alter some parameter logic.
 * @return The generated stream URL with appended query parameters, or null if the input URL is null or blank.
 */
suspend fun produceStreamUrlWithQueryParams(
    url: String?,
    store: DataStore<Preferences>,
    oneTrustRepository: OneTrustRepository,
    profile: Profile,
    audiences: List<String>,
    context: Context,
    adId: String?,
    isLimitedAdTracking: Boolean?,
    authenticator: FirebaseAuthenticator,
    isAutomotive: Boolean,
): String? {
    var result: String? = null
    // A null or blank url yields null without reading consent or touching the store.
    if (!url.isNullOrBlank()) {
        val adConsent = PreferenceManager.getDefaultSharedPreferences(context)
            .getString("IABTCF_TCString", "")
        // Consent is read once here and reused for every profile-based parameter below, so all of
        // them see the same answer within one call.
        val isConsentForCodeC0004 = oneTrustRepository.getConsentStatusForGroupId("C0004")
        // Fire-and-forget write on a new scope. The function returns without waiting for it, so a
        // read of ONE_TRUST_C0004_ACCESS right after may still see the previous value.
        CoroutineScope(Dispatchers.IO).launch {
            store.edit { settings ->
                settings[AppDataStore.ONE_TRUST_C0004_ACCESS] = isConsentForCodeC0004.toString()
            }
        }
        Timber.i("produceStreamUrlWithQueryParamsConsentNumber${oneTrustRepository.getConsentStatusForGroupId("C0004")}")
        val uri = Uri.parse(url)
        val queryParams = mutableListOf<Parameters>()

        /**
         * Creating underlying query parameters that will go for the final stream
         */
        queryParams += Parameters(
            "args",
            if (isAutomotive) "app_03" else "app_02",
            true
        )
        queryParams += Parameters("companionAds", "false", true)
        queryParams += Parameters("listenerid", adId.orEmpty(), true)
        queryParams += Parameters(
            "aw_0_1st.lmt",
            if (isLimitedAdTracking == true) "1" else "0",
            true
        )
        val age = getAge(profile.birthDate)
        // Builds a bracketed, quoted, comma-separated list, e.g. audiences x and y give ["x","y"].
        var audienceString = "["
        audiences.forEachIndexed { i, s ->
            val delimiter = if (i != 0) "," else ""
            audienceString += "$delimiter\"$s\""
        }
        audienceString += "]"
        // Gated on a non-blank gender, not on the audience list. An empty list is sent as [] when
        // the gate passes.
        queryParams += Parameters(
            "aw_0_1st.audience",
            audienceString,
            (isConsentForCodeC0004 || isAutomotive) && profile.gender.isNotBlank()
        )
        queryParams += Parameters(
            "aw_0_1st.gender", getGender(profile.gender) ?: "",
            (isConsentForCodeC0004 || isAutomotive) && getGender(profile.gender) != null
        )
        // If birthDate is non-blank but unparsable, getAge gives -1, and the parameter is still
        // included with an empty value.
        queryParams += Parameters(
            "aw_0_1st.age", if (age != -1) "$age" else "",
            (isConsentForCodeC0004 || isAutomotive) && profile.birthDate.isNotBlank()
        )
        queryParams += Parameters(
            "aw_0_1st.postcode", profile.postCode,
            (isConsentForCodeC0004 || isAutomotive) && profile.postCode.isNotBlank()
        )
        authenticator.findUid()?.let {
            queryParams += Parameters("userid", it, true)
        }

        // getString returns "" when the key is absent, so outside automotive mode this parameter
        // is usually sent, possibly with an empty value.
        queryParams += Parameters(
            "aw_0_req.userConsentV2",
            adConsent ?: "",
            !isAutomotive && adConsent != null
        )
        // Sent only in automotive mode, while userConsentV2 is sent only outside it, so a request
        // never carries both.
        queryParams += Parameters(
            "aw_0_req.gdpr",
            "true",
            isAutomotive,
        )
        // Copies the source URL's own query parameters into the list. This step matters because
        // the builder below starts from scheme, authority and path only, and would otherwise drop
        // them.
        uri.queryParameterNames.forEach { name ->
            if (queryParams.isNotEmpty()) {
                val property = queryParams.find { it.key == name }
                if (property == null) {
                    val param = uri.getQueryParameter(name)
                    queryParams += Parameters(
                        name,
                        param ?: "",
                        param != null
                    )
                }
            }
        }
        Timber.i("produceStreamUrlWithQueryParamsConsent ${adConsent ?: ""}")
        Timber.i("produceStreamUrlWithQueryParamsConsent $isConsentForCodeC0004")
        Timber.i("produceStreamUrlWithQueryParamsProfile $profile")
        Timber.i("produceStreamUrlWithQueryParamsItems $queryParams")
        try {
            // Rebuilt from scheme, authority and path, so the original query string and fragment
            // are not carried over directly.
            val uriBuilder = Uri.Builder()
                .scheme(uri.scheme)
                .encodedAuthority(uri.encodedAuthority)
                .path(uri.path)
            // Only entries with include set are appended, in list order. Uri.Builder
            // percent-encodes each key and value.
            queryParams.forEach { u ->
                if (u.include) {
                    uriBuilder.appendQueryParameter(u.key, u.value)
                }
            }
            // Parsing into URL rejects results that java.net.URL cannot handle. On failure the
            // unmodified input url is returned.
            val newUrl = URL(uriBuilder.build().toString())
            Timber.i("produceStreamUrlWithQueryParams $newUrl")
            result = newUrl.toString()
        } catch (mue: MalformedURLException) {
            result = url
            Timber.e("produceStreamUrlWithQueryParams ${mue.stackTraceToString()}")
        }
    }
    return result
}

/**
 * Calculates the age from a birth date string.
 * The birth date is expected to be in "dd.mm.yyyy" format.
 *
 * @param birthDate The birth date string.
 * @return The age in years, or -1 if an error occurs or the date is invalid.
 */
fun getAge(birthDate: String): Int {
    return try {
        // Expects day.month.year. Too few parts or an invalid day or month throws and is caught as
        // -1. A birth date after today gives zero or a negative value, not -1.
        if (!birthDate.isBlank()) {
            val date = birthDate.split(".")
            val day = date[0].toInt()
            val month = date[1].toInt()
            val year = date[2].toInt()
            val birthDateLocal = LocalDate.of(year, month, day)
            val currentDate = LocalDate.now()
            // Counts only completed years, so a birthday later this year is not yet counted.
            val period = Period.between(birthDateLocal, currentDate)
            period.years
        } else -1
    } catch (e: Exception) {
        -1
    }
}

/**
 * Converts a Norwegian gender string to its English equivalent.
 *
 * For example, "Mann" (Norwegian for "Man") is converted to "male".
 * "Kvinne" (Norwegian for "Woman") is converted to "female".
 * Returns null for any other input.
 *
 * @param gender The gender string in Norwegian.
 * @return The English equivalent ("male" or "female"), or null if the input is not recognized.
 */
fun getGender(gender: String): String? {
    // Exact, case-sensitive match. Any other spelling gives null.
    return when (gender) {
        "Mann" -> {
            "male"
        }

        "Kvinne" -> {
            "female"
        }

        else -> {
            null
        }
    }
}

/**
 * Determines the appropriate stream type based on user's settings for network quality and codec.
 *
 * This function retrieves sound quality preferences from the provided [DataStore]. It differentiates
 * preferences based on whether the current network connection is metered (e.g., cellular) or unmetered (e.g., Wi-Fi).
 * It then maps the stored preference strings to a [StreamType] enum value.
 *
 * Defaults to [StreamType.MEDIUM_MP3] if no preference is set or if the preference value is unrecognized.
 *
 * @param isNetworkMetered True if the active network is metered, false otherwise.
 * @param dataStore The [DataStore] instance containing the user's stream preferences.
 * @return The determined [StreamType] based on the settings and network conditions.
 */
fun findStreamFromSettings(
    isNetworkMetered: Boolean,
    dataStore: DataStore<Preferences>
): StreamType {
    // Blocks the calling thread until the store emits. The result is null only if the flow
    // completes without a value.
    val preferences = runBlocking { dataStore.data.firstOrNull() }
    val sound =
        if (isNetworkMetered) preferences?.get(AppDataStore.SOUND_QUALITY_MOBILE)
            ?: "medium_mp3" else preferences?.get(
            AppDataStore.SOUND_QUALITY_WIFI
        ) ?: "medium_mp3"
    // Any unknown stored value falls back to MEDIUM_MP3, the same as no preference.
    return when (sound) {
        "low_aac" -> StreamType.LOW_AAC
        "medium_aac" -> StreamType.MEDIUM_AAC
        "high_mp3" -> StreamType.HIGH_MP3
        "high_aac" -> StreamType.HIGH_ACC
        "medium_mp3" -> StreamType.MEDIUM_MP3
        else -> StreamType.MEDIUM_MP3
    }
}

/**
 * Keeps only this Uri's path. Scheme, host and query are replaced or dropped, so the result always
 * points at AUTHORITY.
 */
fun Uri.asAlbumArtContentUri(): Uri {
    return Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority(AUTHORITY)
        .appendPath(this.path) // Make sure you trust the URI!
        .build()
}

/**
 * Logs an event key-value pair to Firebase Crashlytics.
 *
 * This function is a safe way to debug and log critical information about the application's state
 * or significant events that occur at runtime to help in event of a crash.
 * Provides a simple way to send key-value logs to Firebase Crashlytics.
 * @param key The key of the event to be logged.
 * @param value The value associated with the key. Defaults to null.
 */
fun logEventForCrashlytics(key: String, value: String? = null) {
    // Runs asynchronously, so lines from separate calls may reach Crashlytics out of order. Any
    // exception is swallowed, so logging never fails the caller.
    CoroutineScope(Dispatchers.Default).launch {
        try {
            var logPropertyString = key
            if(value != null){
                // Produces "key: value", or the key alone when value is null.
                logPropertyString += ": $value"
            }
            FirebaseCrashlytics.getInstance().log(logPropertyString)
        } catch (e: Exception) {
        }
    }
}
