/*
 * Describes a sound clip: title, URL, integer duration, image, subtitle, published date.
 */
package com.veldalio.radio.core.network.model

data class SoundClip(val title: String, val url: String, val duration: Int, val imageUrl: String, val subtitle: String, val publishedDate: String)
