/*
 * Holds sponsor text, link URL and image URL, each nullable.
 */
package com.veldalio.radio.core.network.model

data class Sponsors(

    val text: String?,
    val url: String?,
    val imageUrl: String?
)
