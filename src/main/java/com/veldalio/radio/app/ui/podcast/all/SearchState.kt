/*
 * Lists the three states a search can be in.
 */
package com.veldalio.radio.app.ui.podcast.all

enum class SearchState {
    NONE,
    AUTOSEARCH,
    SEARCH;
}
