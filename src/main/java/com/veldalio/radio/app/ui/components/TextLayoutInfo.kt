/*
 * Holds an integer text width and container width, compared by value.
 */
package com.veldalio.radio.app.ui.components

private data class TextLayoutInfo(
    val textWidth: Int,
    val containerWidth: Int
)
