/*
 * Pairs a nullable title with a nullable URL string.
 */
package com.veldalio.radio.core.models.classes

data class PolicyForURls (
    val title: String?,
    val url: String?
)
