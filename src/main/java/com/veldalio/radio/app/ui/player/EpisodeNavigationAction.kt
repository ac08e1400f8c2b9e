/*
 * Each call passes the episode id from the player data to the navigation callback. miniPlayerData
 * must be a DataStreamOutputUnWired, because invoke casts it to that type to read episodeId.
 */
package com.veldalio.radio.app.ui.player

import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutput
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputUnWired

internal class EpisodeNavigationAction(
    private val onNavigateToEpisode: (Int) -> Unit,
    private val miniPlayerData: DataStreamOutput,
) : () -> Unit {
    override fun invoke() {
        onNavigateToEpisode(
            (miniPlayerData as DataStreamOutputUnWired).episodeId,
        )
    }
}
