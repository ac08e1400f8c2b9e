package com.veldalio.radio.app

import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.connection
import com.veldalio.radio.app.AppRun.playing
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.veldalio.radio.player.sleep_timer.SleepTimerType
import org.junit.After
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaControlIntent
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.launch
import androidx.compose.ui.semantics.getOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J15-J18, J25, J27: the radio player, for a signed-in user who chose Kystradio in the start-up flow.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayerJobsTest {

    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
        AppRun.chooseChannel(2)
        AppRun.launchHome()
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
        assertTrue(connection.playbackState.value.isPlaying)
        assertEquals("radio-1", connection.nowPlaying.value.mediaId)
        assertTrue(connection.nowPlaying.value.localConfiguration!!.uri.path == "/stream/1/medium.mp3")
        // The stream's ICY metadata names the programme, in the row and the mini player.
        settle(5) { texts().count { it == "Morgen på Fjellradio" } == 2 }
        assertEquals(2, texts().count { it == "Morgen på Fjellradio" })
    }
    // J16
    @Test
    fun controlsThePlayerFromTheMiniAndBigPlayer() {
        play("Fjellradio")
        // The mini player's button: pause, then play again.
        click("spill av")
        settle(5) { !connection.playbackState.value.playWhenReady }
        assertFalse(connection.playbackState.value.playWhenReady)
        click("spill av")
        settle(10) { playing }
        assertTrue(connection.playbackState.value.isPlaying)
        // The big player steps through the channel list, round it.
        click("Morgen på Fjellradio")
        for ((button, channel) in listOf("neste radio kanal" to "radio-2", "forrige radio kanal" to "radio-1", "forrige radio kanal" to "radio-3")) {
            click(button)
            settle(10) { playing && connection.nowPlaying.value.mediaId == channel }
            assertEquals(channel, connection.nowPlaying.value.mediaId)
        }
        assertTrue(connection.playbackState.value.isPlaying)
    }

    // J17
    @Test
    fun showsTheScheduleAndTheCurrentProgramme() {
        click("expand  button", 0)
        assertTrue(texts().toString(), texts().containsAll(listOf("Sendeskjema", "Nattønsker", "Morgenkaffen", "Formiddag med Siri", "Hjem med musikk")))
        play("Fjellradio")
        click("Morgen på Fjellradio")
        // The big player names the programme that schedule/channel_1 marks as current.
        assertTrue(texts().toString(), "Formiddag med Siri" in texts())
    }

    // J25
    @Test
    fun stopsPlaybackWhenTheSleepTimerRunsOut() {
        play("Fjellradio")
        click("Morgen på Fjellradio")
        click("innsovningstimer")
        click("Stopp om 15 minutter")
        settle(5) { connection.sleepTimer.value > 0 }
        assertTrue(connection.sleepTimer.value in 14 * 60_000L..15 * 60_000L)
        // The big player shows the time left in place of the timer's icon.
        click(Regex("1[45]:\\d\\d"))
        click("Ingen stopp")
        settle(5) { connection.sleepTimer.value <= 0 }
        assertEquals(0L, connection.sleepTimer.value)
        settle(3)
        assertTrue(connection.playbackState.value.isPlaying)
        // The sheet's command with a time short enough to wait for.
        MainScope().launch { connection.sendCommand(SleepTimerType.SET_SLEEP_TIMER.customAction, SleepTimerType.SET_SLEEP_TIMER.buildBundle(2_000)) }
        settle(10) { !connection.playbackState.value.playWhenReady }
        assertFalse(connection.playbackState.value.playWhenReady)
    }

    // J27: no Play services or Cast device here; the app plays on without them.
    @Test
    fun castButtonOpensTheDeviceChooser() {
        play("Fjellradio")
        click("Morgen på Fjellradio")
        click("cast knapp")
        val chooser = ShadowDialog.getLatestDialog() as MediaRouteChooserDialog
        assertTrue(chooser.isShowing)
        assertTrue(chooser.routeSelector.hasControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK))
        assertTrue(playing)
    }
}
