/*
 * Adds a navigation destination that shows developer details of the item the player is playing
 * now. The route's composable finds a MainAppViewModel, reads its now-playing item and header
 * image as Compose state, and builds a Scaffold. The Scaffold's top bar pops the back stack. Its
 * content comes from profileDeveloperPlayerDetailsContent, which turns the item into label and
 * value rows.
 */
package com.veldalio.radio.app.ui.flow.graphs.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.compose.material.Scaffold
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBarWithBackButton
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import org.koin.compose.viewmodel.koinViewModel

/**
 * Must be called from a NavHost graph builder; paddingValues is applied to the outer Column around
 * the Scaffold.
 */
fun NavGraphBuilder.profileDeveloperPlayerDetails(
    appState: MultiNavigationAppState,
    themeColor: Color,
    paddingValues: PaddingValues,
) {
    composable(route = NestedScreenItem.Root.RootMainApp.Content.Profile.ProfileDeveloperPlayerDetails.route) { navbarEntry ->

        val navController = appState.getNavController

        // Take the ViewModel from the grandparent graph's back stack entry when there is one.
        val parentEntry = navbarEntry.destination.parent?.parent?.route?.let { parentRoute ->
            remember(navbarEntry) {
                // getBackStackEntry throws if no entry with that route is on the back stack.
                // Keying remember on navbarEntry means the lookup runs once per entry rather than
                // on every recomposition.
                navController.getBackStackEntry(parentRoute)
            }
        }

        // Without a grandparent route, the ViewModel is scoped to this screen's own entry, so it
        // is a separate instance from the one screens under that graph share.
        val viewModel: MainAppViewModel = if (parentEntry == null) {
            koinViewModel()
        } else {
            koinViewModel(viewModelStoreOwner = parentEntry)
        }

        // Each new now-playing value recomposes this screen, which rebuilds the content lambda
        // around the new item.
        val playingItem = viewModel.musicServiceConnection.nowPlaying.collectAsState().value
        val headerImageUrl = viewModel.headerImage.collectAsState().value

        Column(
            modifier = Modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The content lambda passes the Scaffold's inner padding on to the LazyColumn, so rows
            // start below the top bar.
            Scaffold(
                topBar = {
                    AppBarWithBackButton(
                        themeColor,
                        StringProvider.get(StringProviderKey.PLAYER_DETAILS_TITLE),
                        headerImageUrl,
                        { appState.getNavController.popBackStack() }
                    )
                },
                content = profileDeveloperPlayerDetailsContent(playingItem)
            )
        }

    }


}

/**
 * Scaffold content listing what the player is playing now: its media id, its metadata and the
 * URI it is played from, one row each, then its extras.
 */
internal fun profileDeveloperPlayerDetailsContent(
    playingItem: MediaItem
): @Composable (PaddingValues) -> Unit = { padding ->
    val metadata = playingItem.mediaMetadata
    val extras = metadata.extras
    val rows = listOf(
        "mediaId" to playingItem.mediaId,
        "title" to metadata.title?.toString(),
        "artist" to metadata.artist?.toString(),
        "albumTitle" to metadata.albumTitle?.toString(),
        "artworkUri" to metadata.artworkUri?.toString(),
        "uri" to playingItem.localConfiguration?.uri?.toString(),
    ) + (extras?.keySet()?.map { key -> key to extras.get(key)?.toString() } ?: emptyList())

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(horizontal = 16.dp)
    ) {
        // Each row is a Pair split into label and value. The six fixed rows come first, then one
        // row per extras key, so an item whose extras hold two keys shows eight rows.
        items(rows) { (label, value) ->
            Column(modifier = Modifier.padding(vertical = 6.dp)) {
                Text(text = label, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                // Null values, such as a missing artist or an item with no localConfiguration,
                // show as "-" so every row keeps two lines.
                Text(text = value ?: "-", fontSize = 15.sp)
            }
        }
    }
}
