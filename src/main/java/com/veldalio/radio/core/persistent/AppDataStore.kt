/*
 * Declares the keys for a Preferences DataStore that hold app-wide settings, startup flags,
 * subscription snapshots and identifiers. The object stores no values. Reading and writing happen
 * wherever a DataStore<Preferences> is given one of these keys. Each entry is found by the string
 * name passed to its factory, so that string, not the constant name, links the key to data already
 * saved on a device.
 */
package com.veldalio.radio.core.persistent

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal object AppDataStore {
    val DEV_MODE: Preferences.Key<Boolean> = booleanPreferencesKey("developerMode")
    val CURRENT_STREAM_URL: Preferences.Key<String> = stringPreferencesKey("currentStreamUrl")
    val CURRENT_MEDIA_ID_FOR_GUI: Preferences.Key<String> = stringPreferencesKey("currentMediaIdForGui")
    val ONE_TRUST_C0004_ACCESS: Preferences.Key<String> = stringPreferencesKey("OneTrustC0004Access")

    val OLD_SUBSCRIPTIONS_PODCAST: Preferences.Key<String> = stringPreferencesKey("old_subs_podcast")
    val NEWS_PREFERENCE: Preferences.Key<Boolean> = booleanPreferencesKey("news_preference")
    val PODCAST_PREFERENCE: Preferences.Key<Boolean> = booleanPreferencesKey("podcast_preference")
    val QUESTION_PREFERENCE: Preferences.Key<Boolean> = booleanPreferencesKey("question_preference")

    val OLD_SUBSCRIPTIONS_AUDIENCES: Preferences.Key<String> = stringPreferencesKey("old_subs_audience")

    /**
     * Some key names are full dotted class paths, but they are only strings. Moving or renaming
     * the class they mention changes nothing, while editing the string stops reads of values saved
     * under the old name.
     */
    val NEW_FEATURES_APP_VERSION_KEY: Preferences.Key<String> = stringPreferencesKey("com.veldalio.radio.app.utils.storage.NewAppFeatureKey")

    /**
     * This key is typed Int, unlike the Boolean startup flags that follow, so it is written and
     * read with an Int value.
     */
    val WELCOME_BANNER_DONE_KEY: Preferences.Key<Int> = intPreferencesKey("welcome_banner_done")
    val NOTIFICATION_DONE_KEY: Preferences.Key<Boolean> = booleanPreferencesKey("notification_startup_done")
    val INTEREST_DONE_KEY: Preferences.Key<Boolean> = booleanPreferencesKey("interest_startup_done")
    val SOUND_QUALITY_MOBILE: Preferences.Key<String> = stringPreferencesKey("sound_quality_mobile")
    val SOUND_QUALITY_WIFI: Preferences.Key<String> = stringPreferencesKey("sound_quality_wifi")

    val LATEST_FCM_TOKEN_SIGNED_OUT: Preferences.Key<String> = stringPreferencesKey("com.veldalio.radio.player.source.PersistentStorageRecent.FCM.Token.SignedOut")

    /**
     * This key has the same name and Int type as PlayerDataStore.RECENT_PLAYBACK_STATE, so both
     * reach one entry when used with the same DataStore.
     */
    val RECENT_PLAYBACK_STATE: Preferences.Key<Int> = intPreferencesKey("recent_playback_state")

    val START_UP_FLOW: Preferences.Key<String> = stringPreferencesKey("start_up_flow")

    val LATEST_VERSION_KEY: Preferences.Key<String> = stringPreferencesKey("com.veldalio.radio.app.MainActivity.LatestVersion")

    val NOTIFICATION_STATUS_CHANGED_FOR_LOGGING : Preferences.Key<Boolean> = booleanPreferencesKey("NotificationStatusChangedForLogging")

    val UNIQUE_GUID_DEVICE_ID: Preferences.Key<String> = stringPreferencesKey("com.veldalio.radio.logging.PersistentGuidStorage.UNIQUE_GUID_DEVICE_ID")
}
