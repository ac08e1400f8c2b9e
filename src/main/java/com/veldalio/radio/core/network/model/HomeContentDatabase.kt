/*
 * Same shape as DiscoveryContentDatabase: an integer id with a HomeContentModel list.
 */
package com.veldalio.radio.core.network.model

data class HomeContentDatabase(
    val id: Int,
    val content: List<HomeContentModel>
)
