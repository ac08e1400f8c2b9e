/*
 * Places the radio and podcast home-screen widgets while the app runs and checks what they show
 * and do: their texts, icons and colour, playback they start and stop through the player
 * connection, and the MainActivity intents their taps send. chooseBlackText runs each widget's
 * settings activity for a widget id and saves black text, after which the widgets switch to black
 * text and icons. tapOpens finds the clickable view holding a given child, clicks it and returns
 * the started intent. The podcast test ends by restarting the app with that intent and checking it
 * opens the podcast's episode list.
 */
package com.veldalio.radio.app

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.veldalio.radio.app.AppRun.graphs
import org.robolectric.Shadows.shadowOf
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.veldalio.radio.app.AppRun.nodes
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.player.widgets.AppWidgetConfigurationActivity
import com.veldalio.radio.player.widgets.configuration.WidgetConfigActivity
import org.robolectric.Robolectric
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.veldalio.radio.app.AppRun.clickWidget
import com.veldalio.radio.app.AppRun.connection
import com.veldalio.radio.app.AppRun.playing
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.widget
import com.veldalio.radio.app.AppRun.widgetIcons
import com.veldalio.radio.app.AppRun.widgetTexts
import com.veldalio.radio.player.R
import com.veldalio.radio.player.widgets.podcastwidget.receiver.PodcastGlanceWidgetReceiver
import com.veldalio.radio.player.widgets.radiowidget.receiver.RadioWidgetReceiver
import android.widget.ImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J29, J30: the home-screen widgets, placed while the app runs for a signed-in user.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetJobsTest {

    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
    }

    @After
    fun tearDown() = AppRun.finish()

    /** The widget's settings screen, as the launcher opens it for a new widget [id]: "Svart tekst" chosen and saved. */
    private fun chooseBlackText(screen: Class<out Activity>, id: Int) {
        // The activity is built the way a launcher starts widget setup, with EXTRA_APPWIDGET_ID in
        // its intent, and setup() takes it to the resumed state.
        val activity = Robolectric.buildActivity(screen, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val window = activity.window.decorView
        settle(5) { "Svart tekst" in texts(window) }
        // Among the nodes that carry a Selected property, the second one (index 1) is clicked; the
        // later checks for black text and black icons depend on that being the black-text choice.
        nodes(window).filter { SemanticsProperties.Selected in it.config }[1].config[SemanticsActions.OnClick].action!!.invoke()
        AppRun.click("Lagre oppsett")
        // Saving finishes the settings activity, which is the signal the choice was stored.
        settle(10) { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    /** Taps the control of widget [id] that holds the view [what] picks, and returns the activity intent the tap starts. */
    private fun tapOpens(id: Int, what: (View) -> Boolean): Intent {
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // Of all clickable views whose subtree holds a match, the last in widget(id)'s order is
        // clicked.
        widget(id).last { it.hasOnClickListeners() && AppRun.views(it).any(what) }.performClick()
        settle(5) { app.peekNextStartedActivity() != null }
        // Every tap checked here must start MainActivity; the intent is consumed and returned for
        // further checks.
        return app.nextStartedActivity.also { assertEquals(MainActivity::class.java.name, it.component?.className) }
    }

    // J29
    @Test
    fun radioWidgetStartsAndStopsTheChannel() {
        // Channel 2 is chosen before the home screen launches, so the widget opens on that channel
        // and later plays "radio-2".
        AppRun.chooseChannel(2)
        AppRun.launchHome()
        AppRun.placeWidget(RadioWidgetReceiver::class.java, 1)
        // The chosen channel, with its logo and a play button.
        settle(20) { R.drawable.cast_ic_notification_play in widgetIcons(1) && widget(1).any { it is ImageView && it.contentDescription == "radio channel" } }
        assertTrue(widget(1).any { it is ImageView && it.contentDescription == "radio channel" })
        // Its artwork opens the app.
        tapOpens(1) { it is ImageView && it.contentDescription == "radio channel" }
        chooseBlackText(WidgetConfigActivity::class.java, 1)
        clickWidget(1, R.drawable.cast_ic_notification_play)
        settle(20) { playing }
        assertEquals("radio-2", connection.nowPlaying.value.mediaId)
        // Playing, it shows the programme and a pause button, which stops the channel.
        settle(10) { R.drawable.cast_ic_notification_pause in widgetIcons(1) && "Morgen på Kystradio" in widgetTexts(1) }
        assertTrue(widgetTexts(1).toString(), "Morgen på Kystradio" in widgetTexts(1))
        // The programme text is black because chooseBlackText saved that choice for widget 1.
        assertEquals(Color.BLACK, widget(1).filterIsInstance<TextView>().first { it.text.toString() == "Morgen på Kystradio" }.currentTextColor)
        clickWidget(1, R.drawable.cast_ic_notification_pause)
        // Pausing is checked through playWhenReady turning false, while the widget swaps back to
        // its play icon.
        settle(10) { !connection.playbackState.value.playWhenReady && R.drawable.cast_ic_notification_play in widgetIcons(1) }
        assertFalse(connection.playbackState.value.playWhenReady)
        assertTrue(R.drawable.cast_ic_notification_play in widgetIcons(1))
        // Logged out, the widget asks to log in, and its button opens the app.
        AppRun.click("Min side")
        AppRun.click("Min profil")
        AppRun.click("Logg ut")
        // After logout the same widget shows "logg inn" instead of the channel, and that text's
        // control also opens the app.
        settle(10) { "logg inn" in widgetTexts(1) }
        tapOpens(1) { it is TextView && it.text.toString() == "logg inn" }
    }

    // J30
    @Test
    fun podcastWidgetShowsTheFollowedPodcastsNewestEpisodeAndPlaysIt() {
        // The followed podcast is written straight to the database as "2" before launch, so the
        // widget has Historietimen to show.
        FirebaseDatabase.getInstance().getReference("users/${FirebaseAuth.getInstance().currentUser!!.uid}/podcasts").setValue("2")
        AppRun.launchHome()
        AppRun.placeWidget(PodcastGlanceWidgetReceiver::class.java, 2)
        // Its worker fetches Historietimen's newest episode; another worker fetches its picture.
        settle(30) { "Historietimen – episode 12" in widgetTexts(2) && widget(2).any { it is ImageView && it.drawable is BitmapDrawable } }
        assertTrue(widgetTexts(2).toString(), widgetTexts(2).containsAll(listOf("Historietimen", "Historietimen – episode 12")))
        assertTrue(widget(2).any { it is ImageView && it.drawable is BitmapDrawable })
        chooseBlackText(AppWidgetConfigurationActivity::class.java, 2)
        // With black text saved, the widget uses the black play icon, and that icon is the one
        // clicked.
        settle(10) { R.drawable.baseline_play_circle_outline_24_black in widgetIcons(2) }
        clickWidget(2, R.drawable.baseline_play_circle_outline_24_black)
        settle(20) { playing }
        assertEquals("episode-212", connection.nowPlaying.value.mediaId)
        settle(10) { R.drawable.baseline_pause_circle_outline_24_black in widgetIcons(2) }
        assertTrue(R.drawable.baseline_pause_circle_outline_24_black in widgetIcons(2))
        // The episode opens the app; started by it, the app opens the podcast.
        val episode = tapOpens(2) { it is TextView && it.text.toString() == "Historietimen – episode 12" }
        // The episode tap carries px-type "podcast" and px-id "2", which the restarted app uses to
        // open the podcast's episodes.
        assertEquals(listOf("podcast", "2"), listOf(episode.getStringExtra("px-type"), episode.getStringExtra("px-id")))
        AppRun.restart(episode)
        settle(30) { graphs().firstOrNull()?.startsWith("podcastEpisodes") == true && "Ola Nordvik" in texts() }
        assertTrue(graphs().first()!!.startsWith("podcastEpisodes"))
        assertTrue(texts().toString(), texts().containsAll(listOf("Historietimen", "Ola Nordvik")))
    }
}
