package com.veldalio.radio.app

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.connection
import com.veldalio.radio.app.AppRun.playing
import com.veldalio.radio.app.AppRun.settle
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J36: playback and analytics logging, for a signed-in user.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoggingJobsTest {

    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
        AppRun.chooseChannel(2)
        AppRun.launchHome()
    }

    @After
    fun tearDown() = AppRun.finish()

    /** What the app handed to the Kinesis Firehose stand-in, saved and submitted, as JSON. */
    private fun records() = ApplicationProvider.getApplicationContext<Application>().cacheDir.resolve("firehose_recorder")
        .let { dir -> listOf("submitted_records", "saved_records").flatMap { File(dir, it).takeIf(File::exists)?.readLines().orEmpty() } }
        .map { JsonParser.parseString(it.substringAfter('\t')).asJsonObject }

    @Test
    fun logsPlaybackAndLoggingOutAndTellsTheTrackerOfAProgramme() {
        // The API stand-in serves every start of this JVM: the requests of this one come after these.
        val earlier = AppRun.server.trackerRequests.size
        click("Radio")
        click("Fjellradio")
        settle(20) { playing }
        // The stream's metadata names the programme's copy code, which goes to the tracker.
        settle(10) { AppRun.server.trackerRequests.size > earlier }
        val tracked = AppRun.server.trackerRequests.drop(earlier)
        assertEquals("linear", tracked.first().type)
        assertEquals("PRG1001", tracked.first().copyCode)
        click("spill av")
        settle(5) { !connection.playbackState.value.playWhenReady }
        click("Podkast")
        settle(20) { runCatching { AppRun.scroll(3, 0) }.isSuccess && "Historietimen" in AppRun.texts() }
        click("Historietimen")
        click("avspillingspil", 0)
        settle(20) { playing }
        click("Min side")
        click("Min profil")
        click("Logg ut")
        settle(10) { records().any { it.get("action")?.asString == "user_logged_out" } }
        val records = records().associateBy { it.get("action").asString }
        assertEquals(setOf("lifecycle", "notification_status_changed", "play_radio", "stop_radio", "play_podcast", "user_logged_out"), records.keys)
        // Each record carries the app's base properties; the radio records name the channel.
        assertTrue(records.values.all { it.get("appVersion").asString == "7.0.5.21" && it.has("deviceId") })
        assertEquals("Fjellradio", records["play_radio"]!!.getAsJsonArray("channels")[0].asJsonObject.get("name").asString)
        assertEquals("user", records["stop_radio"]!!.get("reason").asString)
        assertEquals("212", records["play_podcast"]!!.get("id").asString)
    }
}
