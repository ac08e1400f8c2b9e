package com.veldalio.radio.app

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import com.veldalio.radio.core.persistent.AppDataStore
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J15-J18, J25: the radio player, for a signed-in user who chose Kystradio in the start-up flow.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerJobsTest {
    private val auth get() = FirebaseAuth.getInstance()
    private val connection get() = GlobalContext.get().get<NewMusicServiceConnection>()
    private val playing get() = connection.playbackState.value.let { it.state == 3 && it.playWhenReady }

    @Before
    fun setUp() {
        AppRun.prepare()
        auth.createUserWithEmailAndPassword("known@example.no", "password1")
        FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/profile").setValue(
            mapOf("email" to "known@example.no", "firstName" to "Kari", "lastName" to "Nordmann", "gender" to "Kvinne", "birthDate" to "02.03.1990", "postCode" to "0150")
        )
        val preferences = GlobalContext.get().get<DataStore<Preferences>>(named("preferenceForApp"))
        CompletableFuture.supplyAsync { runBlocking { preferences.edit { it[AppDataStore.WELCOME_BANNER_DONE_KEY] = 2 } } }.get()
        AppRun.launch()
        settle(40) { route() == RootMainApp.Content.Home.route }
        click("Radio")
    }

    @After
    fun tearDown() = AppRun.finish()

    /** Taps the channel in the radio tab and waits until the player plays it. */
    private fun play(channel: String) {
        click(channel)
        settle(15) { playing }
    }

    // J15
    @Test
    fun playsAChannelFromTheRadioTab() {
        // Before playing, the rows show each channel's metadata/channel_<id>/current.
        assertTrue(texts().toString(), texts().containsAll(listOf("Fjellradio", "Sommernatt ved fjorden", "Kystradio", "Kjøkkenbenken")))
        play("Fjellradio")
        assertTrue(playing)
        assertEquals("radio-1", connection.nowPlaying.value.mediaId)
        assertTrue(connection.nowPlaying.value.localConfiguration!!.uri.path == "/stream/1/medium.mp3")
        // The stream's ICY metadata names the programme, in the row and the mini player.
        settle(5) { texts().count { it == "Morgen på Fjellradio" } == 2 }
        assertEquals(2, texts().count { it == "Morgen på Fjellradio" })
    }
}
