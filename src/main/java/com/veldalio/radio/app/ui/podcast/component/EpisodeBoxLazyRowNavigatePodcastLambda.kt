/*
 * Wraps navigatePodcast as an (Int) -> Unit and passes the value straight through.
 */
package com.veldalio.radio.app.ui.podcast.component

internal class EpisodeBoxLazyRowNavigatePodcastLambda(
  val navigatePodcast: (Int) -> Unit
) : (Int) -> Unit {
  override fun invoke(it: Int) = navigatePodcast.invoke(it)
}
