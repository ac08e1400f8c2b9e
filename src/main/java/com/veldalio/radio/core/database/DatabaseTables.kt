package com.veldalio.radio.core.database

/**
 * Table of the downloaded podcast episodes ([DownloadedEpisode], [DownloadedEpisodeDao]).
 */
const val DATABASE_TABLE_DOWNLOADED_PODCASTS = "downloaded_podcasts"
