/*
 * Adds an image resource id to a what's-new title and subtitle.
 */
package com.veldalio.radio.app.ui.dialog

class WhatsNewDefaultType(
    title: String,
    subtitle: String,
    val imageResource: Int
): WhatsNewViewTypes(title, subtitle)
