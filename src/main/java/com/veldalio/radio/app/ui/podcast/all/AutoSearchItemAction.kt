/*
 * Click action that starts a search for one stored string.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.ui.focus.FocusManager

internal class AutoSearchItemAction(
    private val onAutoSearch: (String) -> Unit,
    private val item: String,
    private val focusManager: FocusManager,
) : () -> Unit {
    override fun invoke() {
        onAutoSearch(item)
        // Runs only after the search callback returns; if that callback throws, focus stays where
        // it was.
        focusManager.clearFocus()
    }
}
