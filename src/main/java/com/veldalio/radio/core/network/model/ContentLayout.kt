/*
 * Pairs a nullable layout type with nullable modifier strings.
 */
package com.veldalio.radio.core.network.model

data class ContentLayout(
    val type: String?,
    val modifiers: List<String>?,
)
