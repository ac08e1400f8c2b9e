/*
 * Pairs an integer id with a list of HomeContentModel entries.
 */
package com.veldalio.radio.core.network.model

data class DiscoveryContentDatabase(
    val id: Int,
    val content: List<HomeContentModel>
)
