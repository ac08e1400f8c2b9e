/*
 * Hands a new favorite listener the current favorites list, read once from favoritesList.value at
 * call time.
 */
package com.veldalio.radio.core.firebase.repository

import com.veldalio.radio.core.repositories.FirebaseSubscribedFavoriteEventListener

internal suspend fun FirebaseSubscriptionRepositoryImpl.runSubscribeFavoriteMetadata(
    addListener: FirebaseSubscribedFavoriteEventListener
) {
    addListener.onFavoritePodcastChanged(favoritesList.value)
}
