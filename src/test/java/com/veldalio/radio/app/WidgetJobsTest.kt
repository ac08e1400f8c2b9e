package com.veldalio.radio.app

import android.app.Activity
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
        val activity = Robolectric.buildActivity(screen, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val window = activity.window.decorView
        settle(5) { "Svart tekst" in texts(window) }
        nodes(window).filter { SemanticsProperties.Selected in it.config }[1].config[SemanticsActions.OnClick].action!!.invoke()
        AppRun.click("Lagre oppsett")
        settle(10) { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    // J29
    @Test
    fun radioWidgetStartsAndStopsTheChannel() {
        AppRun.chooseChannel(2)
        AppRun.launchHome()
        AppRun.placeWidget(RadioWidgetReceiver::class.java, 1)
        // The chosen channel, with its logo and a play button.
        settle(20) { R.drawable.cast_ic_notification_play in widgetIcons(1) && widget(1).any { it is ImageView && it.contentDescription == "radio channel" } }
        assertTrue(widget(1).any { it is ImageView && it.contentDescription == "radio channel" })
        chooseBlackText(WidgetConfigActivity::class.java, 1)
        clickWidget(1, R.drawable.cast_ic_notification_play)
        settle(20) { playing }
        assertEquals("radio-2", connection.nowPlaying.value.mediaId)
        // Playing, it shows the programme and a pause button, which stops the channel.
        settle(10) { R.drawable.cast_ic_notification_pause in widgetIcons(1) && "Morgen på Kystradio" in widgetTexts(1) }
        assertTrue(widgetTexts(1).toString(), "Morgen på Kystradio" in widgetTexts(1))
        assertEquals(Color.BLACK, widget(1).filterIsInstance<TextView>().first { it.text.toString() == "Morgen på Kystradio" }.currentTextColor)
        clickWidget(1, R.drawable.cast_ic_notification_pause)
        settle(10) { !connection.playbackState.value.playWhenReady && R.drawable.cast_ic_notification_play in widgetIcons(1) }
        assertFalse(connection.playbackState.value.playWhenReady)
        assertTrue(R.drawable.cast_ic_notification_play in widgetIcons(1))
    }

    // J30
    @Test
    fun podcastWidgetShowsTheFollowedPodcastsNewestEpisodeAndPlaysIt() {
        FirebaseDatabase.getInstance().getReference("users/${FirebaseAuth.getInstance().currentUser!!.uid}/podcasts").setValue("2")
        AppRun.launchHome()
        AppRun.placeWidget(PodcastGlanceWidgetReceiver::class.java, 2)
        // Its worker fetches Historietimen's newest episode; another worker fetches its picture.
        settle(30) { "Historietimen – episode 12" in widgetTexts(2) && widget(2).any { it is ImageView && it.drawable is BitmapDrawable } }
        assertTrue(widgetTexts(2).toString(), widgetTexts(2).containsAll(listOf("Historietimen", "Historietimen – episode 12")))
        assertTrue(widget(2).any { it is ImageView && it.drawable is BitmapDrawable })
        chooseBlackText(AppWidgetConfigurationActivity::class.java, 2)
        settle(10) { R.drawable.baseline_play_circle_outline_24_black in widgetIcons(2) }
        clickWidget(2, R.drawable.baseline_play_circle_outline_24_black)
        settle(20) { playing }
        assertEquals("episode-212", connection.nowPlaying.value.mediaId)
        settle(10) { R.drawable.baseline_pause_circle_outline_24_black in widgetIcons(2) }
        assertTrue(R.drawable.baseline_pause_circle_outline_24_black in widgetIcons(2))
    }
}
