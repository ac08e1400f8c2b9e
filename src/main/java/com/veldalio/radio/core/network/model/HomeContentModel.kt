/*
 * Pairs a list of items with one layout and two optional labels.
 */
package com.veldalio.radio.core.network.model

data class HomeContentModel(
    val items: List<Item>,
    val layout: ContentLayout,
    val title: String?,
    val buttonText: String?
)
