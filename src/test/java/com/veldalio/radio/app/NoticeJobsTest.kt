/*
 * Drives push notifications, in-app web pages, consent and the what's-new pop-up for a signed-in
 * user. receive posts a message straight to the app's messaging service and returns the one
 * notification it adds, which AppRun.tap then opens. page reads the URL last loaded into the
 * screen's WebView. The consent test reads stream URLs before and after targeting consent is
 * withdrawn. The what's-new test runs a second API server with edited settings, switches the app
 * to it through a system property and restarts twice.
 */
package com.veldalio.radio.app

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import android.os.Bundle
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.veldalio.radio.core.persistent.AppDataStore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonArray
import com.veldalio.radio.app.services.firebase_messaging.FirebaseNotificationService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.google.gson.JsonParser
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import com.veldalio.stubs.api.ApiServer
import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J31-J34: push messages, in-app web pages, consent and the what's-new pop-up, for a signed-in user.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NoticeJobsTest {

    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
    }

    @After
    fun tearDown() = AppRun.finish()

    /** A message from Firebase Cloud Messaging, handed to the app's service as the SDK hands it; a notification message carries a notification payload too. */
    private fun receive(data: Map<String, String>, notification: Boolean = true): Notification? {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val bundle = Bundle().apply {
            // Each data pair becomes a string extra of the bundle the RemoteMessage is built from.
            data.forEach { (k, v) -> putString(k, v) }
            if (notification) putString("gcm.n.e", "1")
        }
        val manager = app.getSystemService(NotificationManager::class.java)
        // Takes a snapshot of what was already posted, so that only the notifications this message
        // adds count.
        val before = shadowOf(manager).allNotifications.toSet()
        // The service goes through Robolectric's create first; onMessageReceived is then called on
        // it directly, on this thread.
        Robolectric.buildService(FirebaseNotificationService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        settle(10) { (shadowOf(manager).allNotifications - before).isNotEmpty() }
        // Null when nothing new appeared; the callers' !! then fails the test at that point.
        return (shadowOf(manager).allNotifications - before).firstOrNull()
    }

    /** The WebView that the screen shows, and the page it was given. */
    private fun page(): String? = AppRun.views(AppRun.root).filterIsInstance<WebView>().firstOrNull()?.let { shadowOf(it).lastLoadedUrl }

    // J31
    @Test
    fun opensWhatAPushMessageNames() {
        AppRun.launchHome()
        // A new episode: the podcast's page.
        val episode = receive(mapOf("title" to "Ny episode", "message" to "Historietimen har en ny episode", "px-type" to "podcast", "px-id" to "2"))!!
        assertEquals("Ny episode", episode.extras.getString(Notification.EXTRA_TITLE))
        AppRun.tap(episode)
        settle(10) { route() == RootMainApp.Content.Podcast.PodcastEpisodes.route }
        assertEquals(RootMainApp.Content.Podcast.PodcastEpisodes.route, route())
        // News: the news sheet with its text.
        AppRun.tap(receive(mapOf("title" to "Siste nytt", "message" to "Det har skjedd noe", "px-type" to "newsbreak"))!!)
        settle(5) { "Det har skjedd noe" in texts() }
        assertTrue(texts().toString(), texts().containsAll(listOf("Siste nytt", "Det har skjedd noe")))
        // A data message for the user: its text is fetched, and it opens the user's page.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The backslash keeps $userid literal in the URL. The page asserted below has the
        // signed-in uid in its place, under /web/.
        val message = receive(mapOf("px-type" to "url", "px-url" to "${AppRun.server.url}/notification/\$userid"), notification = false)!!
        // The message carried no title, yet its notification is expected to be titled Melding.
        assertEquals("Melding", message.extras.getString(Notification.EXTRA_TITLE))
        AppRun.tap(message)
        settle(10) { page() != null }
        assertEquals(RootMainApp.WebView.route, route())
        assertEquals("${AppRun.server.url}/web/notification/$uid", page())
    }

    // J32
    @Test
    fun opensTheProfilesWebPages() {
        AppRun.launchHome()
        AppRun.click("Min side")
        AppRun.click("Personvern")
        settle(10) { page() != null }
        // Personvern opens the profile's URL route with the server's privacy page.
        assertEquals(RootMainApp.Content.Profile.ProfileUrls.route, route())
        assertEquals("${AppRun.server.url}/web/privacy", page())
        assertTrue(texts().toString(), "Personvern" in texts())
    }

    // J33
    @Test
    fun startsConsentAndFeedsItToTheStream() {
        AppRun.chooseChannel(2)
        AppRun.launchHome()
        val consent = GlobalContext.get().get<OTPublishersHeadlessSDK>()
        assertTrue(consent.isStarted)
        AppRun.click("Min side")
        AppRun.click("Samtykke")
        // Opening Samtykke is expected to record exactly one preference-centre call, made from
        // MainActivity.
        assertEquals(listOf("showPreferenceCenterUI:MainActivity"), consent.uiCalls)
        // Targeting consent (C0004) given: the stream carries the profile's data; withdrawn: it does not.
        fun stream(): Uri {
            AppRun.click("Radio")
            AppRun.click("Fjellradio")
            settle(15) { AppRun.playing }
            return AppRun.connection.nowPlaying.value.localConfiguration!!.uri
        }
        assertEquals("0150", stream().getQueryParameter("aw_0_1st.postcode"))
        // The pause is launched on the main scope without waiting for it; the second stream() then
        // taps the channel again.
        MainScope().launch { AppRun.connection.pause() }
        consent.updatePurposeConsent("C0004", false)
        // With C0004 withdrawn the parameter is absent, so getQueryParameter gives null.
        assertEquals(null, stream().getQueryParameter("aw_0_1st.postcode"))
        // The stored flag is read only after a further settle, and it is kept as the string
        // "false".
        settle(2)
        assertEquals("false", AppRun.preferences()[AppDataStore.ONE_TRUST_C0004_ACCESS])
    }

    // J34
    @Test
    fun showsWhatsNewOnceForTheVersion() {
        // The API's settings name this version's new features.
        val data = JsonParser.parseString(File("stubs/data/api.json").readText()).asJsonObject
        data.getAsJsonObject("settings").getAsJsonObject("newFeatures").apply {
            addProperty("showView", true)
            add("targetAppVersions", JsonArray().apply { add("7.0.5.21") })
        }
        val file = File("target/api-new-features.json").apply { writeText(data.toString()) }
        // A second server runs on the edited file while the shared AppRun.server keeps running.
        val server = ApiServer(file).apply { start(0) }
        System.setProperty("radio.api.url", server.url)
        try {
            // Started again, so that the app's API client is made for that server.
            AppRun.restart()
            settle(40) { route() == RootMainApp.Content.Home.route }
            // Texts are compared after trimming, so whitespace around the pop-up's text does not
            // matter.
            settle(10) { "Nyhet! Si hva du mener om musikken." in texts().map { it.trim() } }
            assertTrue(texts().toString(), "Nyhet! Si hva du mener om musikken." in texts().map { it.trim() })
            AppRun.click("OK")
            assertFalse("Nyhet! Si hva du mener om musikken." in texts().map { it.trim() })
            AppRun.restart()
            settle(40) { route() == RootMainApp.Content.Home.route }
            // The absence check runs after an extra settle, so it cannot pass only because the
            // pop-up has not appeared yet.
            settle(5)
            assertFalse(texts().toString(), "Nyhet! Si hva du mener om musikken." in texts().map { it.trim() })
        } finally {
            // Runs even when an assertion fails, so later tests get the shared server's URL back
            // and this server is stopped.
            System.setProperty("radio.api.url", AppRun.server.url)
            server.stop()
        }
    }
}
