package com.veldalio.radio.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.connection
import com.veldalio.radio.app.AppRun.playing
import com.veldalio.radio.app.AppRun.graphs
import com.veldalio.radio.app.AppRun.nodes
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.scroll
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.AppRun.type
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J14, J18, J26: the home and discovery tabs, liking songs on the carousel and the podcast search, for a signed-in user who chose Kystradio.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeJobsTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
        AppRun.chooseChannel(2)
        activity = AppRun.launch()
        settle(40) { route() == RootMainApp.Content.Home.route && "Kystradio" in texts() }
    }

    /** Pixels of the screen in the emitter's red, which hearts are drawn in. */
    private fun heartPixels(): Int {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        return IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            .count { Color.red(it) > 230 && Color.green(it) < 60 && Color.blue(it) < 60 }
    }

    private fun described(label: String) = nodes().any { label in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    /** The keyboard's search key in the search bar. */
    private fun search() {
        nodes().first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!.invoke()
        settle(1)
    }

    @After
    fun tearDown() = AppRun.finish()

    // J14
    @Test
    fun homeShowsTheChannelPagesAndPlaysTheirItems() {
        // The carousel opens on the chosen channel with its metadata/channel_2/current, its home content below.
        assertTrue(texts().toString(), texts().containsAll(listOf("Kjøkkenbenken", "Kystradio", "Historietimen – episode 12", "SE ALLE EPISODER")))
        click("Karusell cover art")
        settle(15) { playing }
        assertEquals("radio-2", connection.nowPlaying.value.mediaId)
        // The arrow turns to the next channel's page.
        click("tur frem")
        settle(5) { "Byradio" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Byradio", "Kveldsprat – episode 13")))
        scroll(5, 1)
        assertTrue(texts().toString(), texts().containsAll(listOf("Konkurranse", "Vinn billetter", "Lydklipp", "Klipp fra Byradio")))
        click("Klipp fra Byradio")
        settle(15) { connection.nowPlaying.value.mediaId == "clip-9032" && playing }
        assertEquals("/audio/clip/9032.mp3", connection.nowPlaying.value.localConfiguration!!.uri.path)
        // Tapped again it pauses, and a third tap plays on from where it stood.
        settle(10) { connection.currentTime > 3000 }
        click("Klipp fra Byradio", 0)
        settle(5) { !playing }
        val pausedAt = connection.currentTime
        click("Klipp fra Byradio", 0)
        settle(10) { playing }
        assertTrue("$pausedAt ${connection.currentTime}", playing && connection.currentTime >= pausedAt)
        // Started again with the clip as the last played item: home still shows the carousel and the chosen channel's content, the mini player the clip.
        activity = AppRun.restart()
        settle(40) { route() == RootMainApp.Content.Home.route && "Kjøkkenbenken" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Kjøkkenbenken", "Kystradio", "Historietimen – episode 12", "Klipp fra Byradio")))
        // The radio tab lists each channel with its own now-playing text, and plays the one tapped.
        click("Radio")
        assertTrue(texts().toString(), texts().containsAll(listOf("Fjellradio", "Sommernatt ved fjorden", "Kystradio", "Kjøkkenbenken")))
        click("Fjellradio")
        settle(15) { playing && connection.nowPlaying.value.mediaId == "radio-1" }
        assertEquals("radio-1", connection.nowPlaying.value.mediaId)
    }

    // J18
    @Test
    fun likesThePlayingSongAndShowsTheChannelsHearts() {
        click("tur frem")
        click("Karusell cover art")
        settle(15) { playing }
        // The stream's second item is a song: while it plays, the card shows the like and dislike
        // buttons, and hearts rise at the level set for the channel's current item.
        settle(25) { "Sang nummer 3" in texts() }
        val level = FirebaseDatabase.getInstance().getReference("engagement/channel_3/3007720/level")
        level.setValue(5)
        settle(3) { heartPixels() > 500 }
        assertTrue(heartPixels() > 500)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val engagement = FirebaseDatabase.getInstance().getReference("users/$uid/engagement/m3002/value")
        // The heart button, unlabelled, comes just before the dislike button.
        val buttons = nodes().filter { SemanticsActions.OnClick in it.config }
        buttons[buttons.indexOfFirst { button -> button.children.any { "dislike" in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } } - 1]
            .config[SemanticsActions.OnClick].action!!.invoke()
        settle(2) { engagement.get().result.value == 1L }
        assertEquals(1L, engagement.get().result.value)
        click("dislike")
        settle(2) { engagement.get().result.value == -1L }
        assertEquals(-1L, engagement.get().result.value)
        // With the level back at 0, no more hearts rise.
        level.setValue(0)
        settle(5) { heartPixels() < 100 }
        assertTrue(heartPixels() < 100)
    }

    // J26
    @Test
    fun discoveryShowsItsContentAndTheSearchAsksTheServer() {
        click("Oppdag")
        assertTrue(texts().toString(), texts().containsAll(listOf("Utvalgte podkaster", "Anbefalt", "HØR MER")))
        scroll(3, 0)
        assertTrue(texts().toString(), texts().containsAll(listOf("Sommerens beste", "Tema: Fjellet")))

        click("Podkast")
        // Typing asks /podcast/search/auto for suggestions, the keyboard's search /podcast/search for results.
        type(0, "en")
        settle(5) { "Sportsrunden" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Morgenpraten", "Historietimen", "Kodeklubben", "Sportsrunden")))
        search()
        // Several results show as tiles with their covers, two to a row.
        settle(5) { described("Historietimen") }
        assertTrue(described("Morgenpraten") && described("Historietimen"))
        // Nothing found shows the empty state.
        type(0, "zzz")
        settle(5) { "Ingen podkaster funnet" in texts() }
        assertTrue("Ingen podkaster funnet" in texts())
        // A single result opens that podcast.
        type(0, "hist")
        search()
        settle(5) { graphs().first()!!.startsWith("podcastEpisodes") }
        assertTrue(texts().toString(), texts().containsAll(listOf("Historietimen", "Ola Nordvik")))
    }
}
