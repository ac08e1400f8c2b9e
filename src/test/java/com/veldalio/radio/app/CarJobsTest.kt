/*
 * Connects a media3 MediaBrowser to NewPlayerService as a car does and walks its tree for a
 * signed-in user. It goes through the root, the radio channels, the podcast menu, a category, the
 * followed podcasts and their episodes, then item lookup, search and playback of an episode. A
 * signed-out user gets an authentication error instead. Futures are awaited by settling until they
 * are done, then read.
 */
package com.veldalio.radio.app

import android.app.Application
import android.content.ComponentName
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionError
import androidx.media3.session.SessionToken
import androidx.test.core.app.ApplicationProvider
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.veldalio.radio.app.AppRun.connection
import com.veldalio.radio.app.AppRun.playing
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.player.NewPlayerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J28: a car's media browser (Android Auto) against the player service.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CarJobsTest {

    @Before
    fun setUp() = AppRun.prepare()

    @After
    fun tearDown() = AppRun.finish()

    private fun <T> ListenableFuture<T>.await(): T {
        // If the future is still not done when settle returns, get() blocks.
        settle(20) { isDone }
        return get()
    }

    /** A browser connected to the player service, as the car connects. */
    private fun browser(): MediaBrowser {
        val app = ApplicationProvider.getApplicationContext<Application>()
        return MediaBrowser.Builder(app, SessionToken(app, ComponentName(app, NewPlayerService::class.java))).buildAsync().await()
    }

    /**
     * Asks for page 0 with up to 100 items; the !! fails on a result that carries no value, such
     * as an error.
     */
    private fun MediaBrowser.children(parent: String): List<MediaItem> = getChildren(parent, 0, 100, null).await().value!!

    /**
     * A missing title becomes the string "null".
     */
    private fun List<MediaItem>.titles() = map { it.mediaMetadata.title.toString() }

    @Test
    fun browsesSearchesAndPlays() {
        AppRun.signInKnownUser()
        // Written before launch; the followed list below is expected to hold only podcast-2.
        FirebaseDatabase.getInstance().getReference("users/${FirebaseAuth.getInstance().currentUser!!.uid}/podcasts").setValue("2")
        AppRun.launchHome()
        val browser = browser()
        val root = browser.getLibraryRoot(null).await().value!!
        assertEquals(listOf("Radio", "Podkast"), browser.children(root.mediaId).titles())
        val channels = browser.children("media_radio_id")
        assertTrue(channels.titles().toString(), channels.titles().containsAll(listOf("Fjellradio", "Kystradio")))
        val podcastMenu = browser.children("media_podcast_id")
        assertEquals(listOf("Podkaster du følger", "Lytt ferdig", "Nedlastinger", "Nyeste episoder", "Samfunn", "Kunnskap", "Humor og prat", "Sport"), podcastMenu.titles())
        // The menu's last entry, Sport, is expected to hold Sportsrunden alone.
        assertEquals(listOf("Sportsrunden"), browser.children(podcastMenu.last().mediaId).titles())
        val followed = browser.children("media_podcast_follow_id")
        assertEquals(listOf("podcast-2"), followed.map { it.mediaId })
        val episodes = browser.children(followed.single().mediaId)
        assertEquals("Historietimen – episode 12", episodes.first().mediaMetadata.title.toString())
        assertEquals("Fjellradio", browser.getItem("radio-1").await().value!!.mediaMetadata.title.toString())
        // A voice search for a channel's name finds the channel.
        browser.search("Fjellradio", null).await()
        // The search runs first; its results are then read back with the same query.
        assertEquals(listOf("radio-1"), browser.getSearchResult("Fjellradio", 0, 10, null).await().value!!.map { it.mediaId })
        browser.setMediaItem(episodes.first())
        browser.prepare()
        browser.play()
        settle(20) { playing }
        // The first episode of podcast-2 is expected to play as episode-212.
        assertEquals("episode-212", connection.nowPlaying.value.mediaId)
    }

    @Test
    fun asksASignedOutUserToSignIn() {
        AppRun.launch()
        settle(40) { route() != null }
        // There is no sign-in here, so the root's children come back as an error result rather
        // than items. Unlike children, await does not read the result's value.
        val result = browser().getChildren("media_root_id", 0, 100, null).await()
        assertEquals(SessionError.ERROR_SESSION_AUTHENTICATION_EXPIRED, result.resultCode)
    }
}
