package com.veldalio.radio.app

import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.connection
import com.veldalio.radio.app.AppRun.playing
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.scroll
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.veldalio.radio.core.database.app.AppRepository
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.app.AppRun.graphs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// J19-J24: the podcast tab, for a signed-in user.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PodcastJobsTest {
    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
        AppRun.launchHome()
        click("Podkast")
        settle(10) { "Kunnskap" in texts() }
    }

    /** Scrolls the tab down to the categories' podcast rows, once the server's lists have come. */
    private fun categories() = settle(20) { runCatching { scroll(3, 0) }.isSuccess && "Morgenpraten" in texts() }

    /** Opens Historietimen's page from its category row, once its newest episode shows. */
    private fun historietimen() {
        categories()
        click("Historietimen")
        settle(10) { "Historietimen – episode 12" in texts() }
    }

    @After
    fun tearDown() = AppRun.finish()

    // J19
    @Test
    fun browsesTheCategoriesAndAPodcastsEpisodes() {
        // The ranked categories, and below them each category with its podcasts.
        categories()
        assertTrue(texts().toString(), texts().containsAll(listOf("Samfunn", "Morgenpraten", "Kunnskap", "Kodeklubben")))
        click("Historietimen")
        // Its episodes come newest first, the server's pages one after another as the list scrolls.
        settle(5) { "Historietimen – episode 12" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Ola Nordvik", "Nyeste først", "Historietimen – episode 12")))
        scroll(12)
        settle(5) { "Historietimen – episode 1" in texts() }
        assertTrue(texts().toString(), "Historietimen – episode 1" in texts())
        scroll(0)
        // The order turns, and the month filter keeps May's episodes.
        click("Nyeste først")
        settle(5) { "Eldste først" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Eldste først", "Historietimen – episode 1")))
        click("Alle episoder")
        click("Mai 2025")
        settle(5) { "Historietimen – episode 6" in texts() }
        assertTrue(texts().toString(), "Historietimen – episode 6" in texts())
        assertFalse(texts().toString(), "Historietimen – episode 1" in texts())
    }

    // J20
    @Test
    fun playsAnEpisodeAndResumesItAfterARestart() {
        historietimen()
        click("avspillingspil", 0)
        settle(15) { playing }
        assertEquals("/audio/episode/212.mp3", connection.nowPlaying.value.localConfiguration!!.uri.path)
        // Paused past its first ten seconds, the player stores the position with the user.
        settle(20) { connection.currentTime > 12000 }
        click("spill av")
        val progress = FirebaseDatabase.getInstance().getReference("users/${FirebaseAuth.getInstance().currentUser!!.uid}/podcastProgress/212/progress")
        settle(5) { (progress.get().result.value as? Long ?: 0) > 10000 }
        val stoppedAt = progress.get().result.value as Long
        assertTrue("$stoppedAt", stoppedAt > 10000)
        // Started again, the player holds the episode at that position and plays on from it.
        AppRun.restart()
        settle(40) { route() == RootMainApp.Content.Home.route && connection.currentTime >= stoppedAt }
        assertEquals("episode-212", connection.nowPlaying.value.mediaId)
        click("spill av")
        settle(15) { playing }
        assertTrue("${connection.currentTime}", connection.currentTime >= stoppedAt)
    }

    // J21
    @Test
    fun followsAPodcastAndListsItWithItsNewEpisodes() {
        // The start-up flow's podcast notifications are on.
        AppRun.store(AppDataStore.PODCAST_PREFERENCE, true)
        assertTrue(texts().toString(), texts().containsAll(listOf("NEW has no episodes", "Podkaster du følger vises her")))
        historietimen()
        click("Følg")
        settle(5) { "Følger" in texts() }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("2", FirebaseDatabase.getInstance().getReference("users/$uid/podcasts").get().result.value)
        settle(5) { "podcast_2" in FirebaseMessaging.getInstance().topics }
        assertTrue(FirebaseMessaging.getInstance().topics.toString(), "podcast_2" in FirebaseMessaging.getInstance().topics)
        // Back on the tab, "Nye" holds the podcast's newest episode and "Følger" the podcast.
        click("backIcon")
        settle(5) { "Historietimen – episode 12" in texts() }
        scroll(0, 0)
        assertFalse(texts().toString(), "NEW has no episodes" in texts() || "Podkaster du følger vises her" in texts())
        assertTrue(texts().toString(), "Historietimen – episode 12" in texts())
        click("Følger")
        click("Historietimen")
        settle(5) { "Ola Nordvik" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Ola Nordvik", "Følger")))
        // A second podcast followed and the first unfollowed: only the first leaves its topic,
        // and the stored topic list keeps the second for a later unsubscribe.
        click("backIcon")
        categories()
        click("Morgenpraten")
        click("Følg")
        settle(5) { "podcast_1" in FirebaseMessaging.getInstance().topics }
        click("backIcon")
        click("Historietimen")
        click("Følger")
        settle(5) { "podcast_2" !in FirebaseMessaging.getInstance().topics }
        assertEquals(setOf("podcast_1"), FirebaseMessaging.getInstance().topics.filter { it.startsWith("podcast_") }.toSet())
        assertEquals("1", AppRun.preferences()[AppDataStore.OLD_SUBSCRIPTIONS_PODCAST])
    }

    // J22
    @Test
    fun marksAnEpisodeAsHeardAndListsItAmongThePlayed() {
        historietimen()
        click("meny for Historietimen – episode 12")
        click("Marker som hørt")
        val completed = FirebaseDatabase.getInstance().getReference("users/${FirebaseAuth.getInstance().currentUser!!.uid}/podcastCompleted/212")
        settle(5) { completed.get().result.value != null }
        assertTrue("${completed.get().result.value}", completed.get().result.child("timestamp").value != null)
        // Read back, it is the one played episode.
        click("Alle episoder")
        click("Spilte")
        settle(5) { "Historietimen – episode 11" !in texts() }
        assertTrue(texts().toString(), "Historietimen – episode 12" in texts())
        assertFalse(texts().toString(), "Historietimen – episode 11" in texts())
        click("meny for Historietimen – episode 12")
        assertTrue(texts().toString(), "Marker som ikke hørt" in texts())
    }

    // J23
    @Test
    fun downloadsAnEpisodePlaysItFromTheFileAndClearsIt() {
        historietimen()
        click("meny for Historietimen – episode 12")
        click("Last ned")
        // The worker stores the file and its row.
        val file = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "podcast_212.mp3")
        val downloads = GlobalContext.get().get<AppRepository>()
        fun downloaded() = CompletableFuture.supplyAsync { runBlocking { downloads.podcastEpisodesOnce().map { it.id } } }.get()
        settle(20) { downloaded() == listOf(212) }
        assertTrue(file.length() > 0)
        assertEquals(listOf(212), downloaded())
        // The tab's downloads list holds it.
        click("backIcon")
        settle(5) { "DOWNLOADED has no episodes" !in texts() }
        assertFalse(texts().toString(), "DOWNLOADED has no episodes" in texts())
        // It plays from the file, and the menu's delete removes file and row.
        click("Historietimen")
        settle(10) { "Ola Nordvik" in texts() }
        click("avspillingspil", 0)
        settle(15) { playing }
        assertEquals(file.path, connection.nowPlaying.value.localConfiguration!!.uri.path)
        click("meny for Historietimen – episode 12")
        click("Slett episode")
        settle(10) { !file.exists() && downloaded().isEmpty() }
        assertFalse(file.exists())
        assertTrue(downloaded().isEmpty())
    }

    // J24
    @Test
    fun sharesAnEpisodeAndOpensItFromItsMenu() {
        historietimen()
        assertTrue(texts().toString() + graphs(), "Historietimen – episode 12" in texts())
        click("meny for Historietimen – episode 12")
        click("Del")
        val chooser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!, share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/web/episode/212"))
        click("meny for Historietimen – episode 12")
        click("Gå til episode")
        settle(5) { graphs().first()!!.startsWith("podcastEpisode?") }
        assertTrue(graphs().toString(), graphs().first()!!.startsWith("podcastEpisode?"))
    }
}
