/*
 * Lists four tabs, each pairing a label string with a Material icon. Icons.Default is an alias of
 * Icons.Filled, so all four icons come from the filled set, and the order of declaration sets each
 * tab's ordinal.
 */
package com.veldalio.radio.app.ui.podcast.component

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Headphones
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.ui.graphics.vector.ImageVector

enum class MineTabsPage(val tabText: String, val icon: ImageVector) {
    FinishListeningTab("Fullfør", icon = Icons.Filled.Headphones),
    NewTab("Nye", icon = Icons.Default.NewReleases),
    FollowsTab("Følger", icon = Icons.Default.FavoriteBorder),
    DownloadTab("Nedlastinger", icon = Icons.Default.Download)
}
