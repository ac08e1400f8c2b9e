/*
 * Drives the profile tab's screens through the running app for a signed-in user and checks what
 * each one stores: the password in Firebase Auth, the profile, notification, channel and audience
 * fields under the user's database node, messaging topics, and the stream quality read from the
 * app's preference store. Each test starts from the home screen that setUp leaves, opens "Min
 * side" and walks by visible texts and field indexes, then asserts the toast, route, texts or
 * stored values. Failed actions are checked first, so each test shows that nothing is saved before
 * the valid input goes through.
 */
package com.veldalio.radio.app

import com.google.firebase.auth.FirebaseAuth
import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.AppRun.toggle
import com.google.firebase.messaging.FirebaseMessaging
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import com.veldalio.radio.app.AppRun.type
import com.google.firebase.database.FirebaseDatabase
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootSplashLogin
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.veldalio.radio.player.StreamType
import com.veldalio.radio.player.findStreamFromSettings
import java.util.concurrent.CompletableFuture
import org.junit.After
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J7-J13, J35, J37: the profile tab's screens, for a signed-in user.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileJobsTest {
    /**
     * A getter, not a stored value, so each use calls FirebaseAuth.getInstance() again and reads
     * the current user at that moment.
     */
    private val auth get() = FirebaseAuth.getInstance()

    /**
     * The calls run in this order: the app is prepared, the known user signs in, and only then is
     * the home screen launched, so every test begins signed in.
     */
    @Before
    fun setUp() {
        AppRun.prepare()
        AppRun.signInKnownUser()
        AppRun.launchHome()
    }

    @After
    fun tearDown() = AppRun.finish()

    // J7
    @Test
    fun changesThePassword() {
        click("Min side")
        click("Min profil")
        click("Endre passord")
        // Field 0 takes the old password, field 1 the new one and field 2 its repeat; "wrong1234"
        // is not the known user's password, so the change must fail with the toast below.
        type(0, "wrong1234")
        type(1, "newpass123")
        type(2, "newpass123")
        click("Endre passord")
        assertEquals("Det oppstod en feil ved bytte av passord. Har du angitt ditt gamle passord riktig?", ShadowToast.getTextOfLatestToast())
        // Only fields 0 and 2 are typed again; field 1 still holds "newpass123", so "other1234"
        // makes the two new passwords differ.
        type(0, "password1")
        type(2, "other1234")
        click("Endre passord")
        assertTrue("Passordene er ikke like" in texts())
        // A refused form keeps the user on the edit-password route.
        assertEquals(RootMainApp.Content.Profile.ProfileEditPassword.route, route())
        type(2, "newpass123")
        click("Endre passord")
        assertEquals("Passordet er endret!", ShadowToast.getTextOfLatestToast())
        assertEquals(RootMainApp.Content.Profile.ProfileMyScreen.route, route())
        // The assertion reads isSuccessful right after the sign-in call, without waiting on the
        // task, so it proves the new password is the one Auth now accepts.
        auth.signOut()
        assertTrue(auth.signInWithEmailAndPassword("known@example.no", "newpass123").isSuccessful)
    }

    // J10
    @Test
    fun showsTheHubAndTheUsersProfile() {
        click("Min side")
        assertTrue(texts().toString(), texts().containsAll(listOf("Kari Nordmann", "known@example.no", "Varslinger", "Lydkvalitet wifi")))
        // Only for a user with a developer node (J35).
        assertFalse("Spiller detaljer" in texts())
        click("Min profil")
        // The place comes from the API's post code lookup.
        assertTrue(texts().toString(), texts().containsAll(listOf("02.03.1990", "Kvinne", "0150", "OSLO", "known@example.no")))
    }

    // J8
    @Test
    fun deletesTheAccount() {
        // The uid is read before deletion, because afterwards currentUser is null and the node
        // under "users/$uid" could no longer be reached through it.
        val uid = auth.currentUser!!.uid
        click("Min side")
        click("Min profil")
        click("Avslutt konto")
        click("Slett bruker")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle(10) { route() == RootSplashLogin.SplashLogin.SplashScreen.route }
        assertEquals(RootSplashLogin.SplashLogin.SplashScreen.route, route())
        assertNull(auth.currentUser)
        // After deletion the old password signs in no more, while the database keeps the user's
        // node with accountClosed set to true.
        assertFalse(auth.signInWithEmailAndPassword("known@example.no", "password1").isSuccessful)
        assertEquals(true, FirebaseDatabase.getInstance().getReference("users/$uid/accountClosed").get().result.value)
    }

    // J11
    @Test
    fun choosesTheSoundQualityThatTheStreamsUse() {
        click("Min side")
        click("Lydkvalitet wifi")
        click("Høy (MP3)")
        // The DataStore is the one Koin holds under the "preferenceForApp" qualifier, the same
        // store the settings screen wrote to.
        val pref = GlobalContext.get().get<DataStore<Preferences>>(named("preferenceForApp"))
        // The lookup runs off the test thread through supplyAsync, and get() waits for it; the
        // metered case still yields MEDIUM_MP3, so the choice made here only changes the unmetered
        // stream.
        assertEquals(StreamType.HIGH_MP3, CompletableFuture.supplyAsync { findStreamFromSettings(isNetworkMetered = false, dataStore = pref) }.get())
        assertEquals(StreamType.MEDIUM_MP3, CompletableFuture.supplyAsync { findStreamFromSettings(isNetworkMetered = true, dataStore = pref) }.get())
    }

    // J37
    @Test
    fun listsTheLicences() {
        click("Min side")
        click("Lisenser")
        assertEquals(RootMainApp.Content.Profile.ProfileLicensesScreen.route, route())
        assertTrue(texts().toString(), texts().containsAll(listOf("AndroidX Media3", "Koin", "Apache License 2.0")))
    }

    // J9
    @Test
    fun editsTheProfile() {
        val profile = FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/profile")
        click("Min side")
        click("Min profil")
        click("Rediger profil")
        // Field 0 is emptied and field 3 gets a post code with no place, so the save must be
        // refused with both messages and firstName must stay "Kari".
        type(0, "")
        type(3, "9999")
        settle(3) { "Fant ikke sted for postnummeret" in texts() }
        click("Lagre endringer")
        assertTrue(texts().toString(), texts().containsAll(listOf("Feltet må fylles ut", "Fant ikke sted for postnummeret")))
        assertEquals("Kari", profile.child("firstName").get().result.value)
        type(0, "Ola")
        // 5003 resolves to BERGEN; the wait for that text makes sure the lookup has finished
        // before the save.
        type(3, "5003")
        settle(3) { "BERGEN" in texts() }
        click("Lagre endringer")
        assertEquals("Ola", profile.child("firstName").get().result.value)
        assertEquals("5003", profile.child("postCode").get().result.value)
    }

    // J12
    @Test
    fun savesTheNotificationSettings() {
        // The user's whole node is read, since channels, pollHelpToBeBetter and notifications sit
        // side by side under it.
        val user = FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}")
        fun topics() = FirebaseMessaging.getInstance().topics
        click("Min side")
        click("Varslinger")
        // News starts on without a stored choice: off, then on again, subscribes it.
        toggle(0)
        toggle(0)
        // Switch 2 turns a stored choice off, so pollHelpToBeBetter reads false, and switch 4
        // subscribes channel 2, seen as the "channel_2" topic and a channels value of "2".
        toggle(2)
        toggle(4)
        settle(3) { "channel_2" in topics() }
        assertTrue(topics().toString(), topics().containsAll(listOf("newsbreak", "channel_2")))
        assertEquals("2", user.child("channels").get().result.value)
        assertEquals(false, user.child("pollHelpToBeBetter").get().result.value)
        assertTrue(user.child("notifications").get().result.hasChildren())
        // Turning switch 4 off again leaves no channel: the topic goes and channels is stored as
        // an empty string, not removed.
        toggle(4)
        settle(3) { "channel_2" !in topics() }
        assertFalse("channel_2" in topics())
        assertEquals("", user.child("channels").get().result.value)
    }

    // J13
    @Test
    fun savesTheAdInterests() {
        val audiences = FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/audiences")
        click("Min side")
        click("Annonseinnstillinger")
        click("Reise")
        // The choice is written when the screen is left; "Reise" is stored as "4", and a second
        // tap on it stores an empty string.
        click("backIcon")
        assertEquals("4", audiences.get().result.value)
        // Opened again, the screen shows the stored choice: a second tap takes it away.
        click("Annonseinnstillinger")
        click("Reise")
        click("backIcon")
        assertEquals("", audiences.get().result.value)
    }

    // J35
    @Test
    fun showsThePlayerDetailsToDevelopers() {
        // The developer node is set to false, yet the row still shows, so the presence of the node
        // alone opens the player details.
        FirebaseDatabase.getInstance().getReference("users/${auth.currentUser!!.uid}/developer").setValue(false)
        click("Min side")
        click("Spiller detaljer")
        assertEquals(RootMainApp.Content.Profile.ProfileDeveloperPlayerDetails.route, route())
        assertTrue(texts().toString(), texts().containsAll(listOf("mediaId", "uri")))
    }
}
