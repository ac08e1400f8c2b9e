/*
 * Holds one nullable string per endpoint, covering channels, podcasts, episodes, postal code, ad
 * preferences and discovery.
 */
package com.veldalio.radio.core.models.classes

data class Endpoints(
    val channels: String?,
    val episodesByIds: String?,
    val podcasts: String?,
    val podcastsByIds: String?,
    val postalCode: String?,
    val adPreferences: String?,
    val discoverContent: String?,
    val podcastDateFilters: String?,
    val podcastEpisodeIds: String?
)
