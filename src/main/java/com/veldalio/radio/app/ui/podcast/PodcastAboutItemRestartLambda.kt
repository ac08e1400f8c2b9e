/*
 * Keeps the arguments of one PodcastAboutItem call so it can be invoked again with a new Composer
 * and flags, passing changed and defaults through unchanged.
 */
package com.veldalio.radio.app.ui.podcast

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer

class PodcastAboutItemRestartLambda(
    val imageUrl: String,
    val title: String,
    val author: String,
    val description: String,
    val follow: Boolean,
    val followState: Boolean?,
    val size: Float,
    val padding: PaddingValues,
    val color: Long,
    val onFollowClick: (Boolean) -> Unit,
    val changed: Int,
    val defaults: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * A composer that is not a Composer, or changedFlags that is not an Int, makes the cast throw
     * ClassCastException.
     */
    override fun invoke(composer: Any?, changedFlags: Any?): Any? {
        return PodcastAboutItem(
            imageUrl, title, author, description, follow, followState, size, padding, color, onFollowClick,
            changed, defaults, composer as Composer, changedFlags as Int
        )
    }
}
