/*
 * Declares a class with no members, state or behavior of its own.
 */
package com.veldalio.radio.app.ui.home.content.components

class ImageWithOverlay {
}
