package com.veldalio.radio.app.ui.dialog

/**
 * Base of the what's-new pop-up's page types: the title and subtitle every page shows.
 */
open class WhatsNewViewTypes(
    val title: String,
    val subtitle: String
)
