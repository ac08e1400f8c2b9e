package com.veldalio.radio.core.persistent

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanKey
import androidx.datastore.preferences.core.intKey
import androidx.datastore.preferences.core.stringKey

/**
 * Each string below is the name the value is stored under. Renaming a constant is harmless, but
 * changing a string leaves the old stored value unread. Reusing a name with another type makes
 * reads of the existing entry fail.
 */
internal object AppDataStore {
    val DEV_MODE: Preferences.Key<Boolean> = booleanKey("developerMode")
    val CURRENT_STREAM_URL: Preferences.Key<String> = stringKey("currentStreamUrl")
    val CURRENT_MEDIA_ID_FOR_GUI: Preferences.Key<String> = stringKey("currentMediaIdForGui")
    val ONE_TRUST_C0004_ACCESS: Preferences.Key<String> = stringKey("OneTrustC0004Access")

    val OLD_SUBSCRIPTIONS_PODCAST: Preferences.Key<String> = stringKey("old_subs_podcast")
    val NEWS_PREFERENCE: Preferences.Key<Boolean> = booleanKey("news_preference")
    val PODCAST_PREFERENCE: Preferences.Key<Boolean> = booleanKey("podcast_preference")
    val QUESTION_PREFERENCE: Preferences.Key<Boolean> = booleanKey("question_preference")

    val OLD_SUBSCRIPTIONS_AUDIENCES: Preferences.Key<String> = stringKey("old_subs_audience")

    /**
     * The dotted string is just a stored name, not linked to any class, so moving or renaming that
     * class must not change it.
     */
    val NEW_FEATURES_APP_VERSION_KEY: Preferences.Key<String> = stringKey("com.veldalio.radio.app.utils.storage.NewAppFeatureKey")

    val WELCOME_BANNER_DONE_KEY: Preferences.Key<Int> = intKey("welcome_banner_done")
    val NOTIFICATION_DONE_KEY: Preferences.Key<Boolean> = booleanKey("notification_startup_done")
    val INTEREST_DONE_KEY: Preferences.Key<Boolean> = booleanKey("interest_startup_done")
    val SOUND_QUALITY_MOBILE: Preferences.Key<String> = stringKey("sound_quality_mobile")
    val SOUND_QUALITY_WIFI: Preferences.Key<String> = stringKey("sound_quality_wifi")

    val LATEST_FCM_TOKEN_SIGNED_OUT: Preferences.Key<String> = stringKey("com.veldalio.radio.player.source.PersistentStorageRecent.FCM.Token.SignedOut")

    /**
     * Same name and type as PlayerDataStore.RECENT_PLAYBACK_STATE, so on one DataStore both
     * constants read and write a single entry.
     */
    val RECENT_PLAYBACK_STATE: Preferences.Key<Int> = intKey("recent_playback_state")

    val START_UP_FLOW: Preferences.Key<String> = stringKey("start_up_flow")

    val LATEST_VERSION_KEY: Preferences.Key<String> = stringKey("com.veldalio.radio.app.MainActivity.LatestVersion")

    val NOTIFICATION_STATUS_CHANGED_FOR_LOGGING : Preferences.Key<Boolean> = booleanKey("NotificationStatusChangedForLogging")

    val UNIQUE_GUID_DEVICE_ID: Preferences.Key<String> = stringKey("com.veldalio.radio.logging.PersistentGuidStorage.UNIQUE_GUID_DEVICE_ID")
}
