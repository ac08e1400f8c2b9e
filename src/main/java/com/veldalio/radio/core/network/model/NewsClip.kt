/*
 * Holds one clip; unlike Item, every property here is non-null.
 */
package com.veldalio.radio.core.network.model

data class NewsClip(
    val title: String,
    val url: String,
    val duration: Int,
    val imageUrl: String,
    val subtitle: String,
    val publishedDate: String,
)
