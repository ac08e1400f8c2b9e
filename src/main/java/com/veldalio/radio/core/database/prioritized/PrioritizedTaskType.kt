package com.veldalio.radio.core.database.prioritized

/**
 * Used for downloads of data that's required to load in a particular order.
 */
enum class PrioritizedTaskType(val order: Int) {
    /**
     * Entries with equal order, such as CHANNELS and AD_PREFERENCE at 4, share one priority level.
     */
    SETTINGS(order = 1),
    SPLASHSCREEN(order = 2),
    HEADER_BACKGROUND(order = 3),
    NEUTRAL_LIGHT_BACKGROUND(order = 3),
    CHANNELS(order = 4),
    AD_PREFERENCE(order = 4),
    PLAYER_PODCAST_BACKGROUND(order = 5),
    PODCAST_CATEGORIES(order = 6),
    HOME_CONTENT(order = 6),
    DISCOVERY_CONTENT(order = 6),
    ;
}
