/*
 * As a fun interface, a lambda can implement it; favorite podcasts arrive as a list of Strings.
 */
package com.veldalio.radio.core.repositories

fun interface FirebaseSubscribedFavoriteEventListener {
    fun onFavoritePodcastChanged(favoriteMap: List<String>)
}
