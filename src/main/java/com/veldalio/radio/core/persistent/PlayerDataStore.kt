/*
 * Declares the keys for a Preferences DataStore that record the last played item. They cover the
 * media id and stream, then fields for a radio channel, an episode with its podcast, and a news
 * item, plus a playback state. The name prefixes show which fields belong together. The object
 * only defines keys, and the code using them with a DataStore decides which groups get written.
 */
package com.veldalio.radio.core.persistent

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal object PlayerDataStore {
    val RECENT_MEDIA_ID_KEY: Preferences.Key<String> = stringPreferencesKey("recent_media_id")
    val RECENT_MEDIA_STREAM_KEY: Preferences.Key<String> = stringPreferencesKey("recent_media_stream")

    /**
     * Numeric ids use Int keys and descriptive fields use String keys, so each value must be
     * written and read with a key of the matching type.
     */
    val RECENT_RADIO_CHANNEL_ID_KEY: Preferences.Key<Int> = intPreferencesKey("recent_radio_channel_id")
    val RECENT_RADIO_CHANNEL_NAME_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_name")
    val RECENT_NIELSEN_CHANNEL_ID_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_nielsen_channel_id")
    val RECENT_NIELSEN_STATION_ID_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_nielsen_station_id")
    val RECENT_NIELSEN_STATION_TYPE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_nielsen_station_type")
    val RECENT_RADIO_CHANNEL_ICON_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_channel_icon")
    val RECENT_RADIO_CHANNEL_ICON_SQUARE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_channel_square_icon")
    val RECENT_RADIO_CHANNEL_JSON_STRING_KEY: Preferences.Key<String> = stringPreferencesKey("recent_radio_channel_json")

    val RECENT_EPISODE_ID_KEY: Preferences.Key<Int> = intPreferencesKey("recent_episode_id")
    val RECENT_EPISODE_TITLE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_episode_title")
    /**
     * Stored names do not always match the constant names. This one is stored as
     * recent_episode_description, the duration below as recent_episode_duration_id and the
     * in-house id as recent_inhouse_id, so search by the string when tracing saved data.
     */
    val RECENT_EPISODE_DESCRIPTION_ID_KEY: Preferences.Key<String> = stringPreferencesKey("recent_episode_description")
    val RECENT_EPISODE_DATE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_episode_date")
    val RECENT_EPISODE_DATE_FRIENDLY_KEY: Preferences.Key<String> = stringPreferencesKey("recent_episode_date_friendly")
    val RECENT_EPISODE_DURATION_KEY: Preferences.Key<Int> = intPreferencesKey("recent_episode_duration_id")
    val RECENT_EPISODE_INHOUSE_ID_KEY: Preferences.Key<Int> = intPreferencesKey("recent_inhouse_id")
    /**
     * This is the only Boolean key in this object.
     */
    val RECENT_EPISODE_ENRICHEDMETADATA_KEY: Preferences.Key<Boolean> = booleanPreferencesKey("recent_episode_enrichedmetadata")

    val RECENT_EPISODE_PODCAST_ID_KEY: Preferences.Key<Int> = intPreferencesKey("recent_episode_podcast_id")
    val RECENT_EPISODE_PODCAST_TITLE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_episode_podcast_title")
    val RECENT_EPISODE_PODCAST_IMAGE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_episode_podcast_image")

    val RECENT_NEWS_TITLE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_news_title")
    val RECENT_NEWS_SUBTITLE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_news_subtitle")
    val RECENT_NEWS_DATE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_news_date")
    val RECENT_NEWS_DURATION_KEY: Preferences.Key<Int> = intPreferencesKey("recent_news_duration")
    val RECENT_NEWS_IMAGE_KEY: Preferences.Key<String> = stringPreferencesKey("recent_news_image")

    /**
     * This key has the same name and Int type as AppDataStore.RECENT_PLAYBACK_STATE, so the two
     * constants are equal keys that reach one entry on the same DataStore.
     */
    val RECENT_PLAYBACK_STATE: Preferences.Key<Int> = intPreferencesKey("recent_playback_state")
}
