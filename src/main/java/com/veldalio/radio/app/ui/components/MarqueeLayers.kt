/*
 * Declares three named layers, visible only within this file.
 */
package com.veldalio.radio.app.ui.components

private enum class MarqueeLayers {
    MainText,
    SecondaryText,
    EdgesGradient
}
