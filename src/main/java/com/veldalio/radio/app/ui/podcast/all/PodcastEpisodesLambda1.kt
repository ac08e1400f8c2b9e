/*
 * Adapts podcastEpisodesContent to a two-argument function. The stored values are passed through
 * unchanged. The two call-time arguments are cast to Composer and Int and go last.
 */
package com.veldalio.radio.app.ui.podcast.all

import androidx.compose.runtime.Composer
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel

internal class PodcastEpisodesLambda1(
    private val id: Int?,
    private val title: String,
    private val author: String,
    private val description: String,
    private val image: String,
    private val subtitle: String,
    private val themeColor: Long,
    private val model: MainAppViewModel,
    private val onSelected: (Any?) -> Unit,
    private val onChanged: (Any?) -> Unit,
    private val onClose: () -> Unit,
    private val changed: Int,
    private val mask: Int
) : Function2<Any?, Any?, Any?> {

    /**
     * If p1 is not a Composer or p2 is not an Int, the cast throws ClassCastException before the
     * content runs.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return podcastEpisodesContent(
            id, title, author, description, image, subtitle, themeColor,
            model, onSelected, onChanged, onClose, changed, mask, p1 as Composer, p2 as Int
        )
    }
}
