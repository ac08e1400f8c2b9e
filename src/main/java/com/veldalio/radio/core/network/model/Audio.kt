/*
 * Describes one audio item; every field is nullable and may be absent.
 */
package com.veldalio.radio.core.network.model

data class Audio(
    val date: String?,
    val dateFriendly: String?,
    val description: String?,
    val duration: Int?,
    val id: Int?,
    val title: String?,
    val url: String?,
)
