package com.veldalio.radio.app

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.graphs
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.AppRun.type
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootSplashLogin
import com.veldalio.radio.core.persistent.AppDataStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// J2, J3, J4, J6: log in, register, reset a password and log out, from the app's start as a user does.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountJobsTest {
    private val auth get() = FirebaseAuth.getInstance()

    @Before
    fun setUp() {
        // prepare resets FirebaseAuth, so it must run before the account is created; creating it
        // signs it in, and signOut leaves the app to start logged out.
        AppRun.prepare()
        auth.createUserWithEmailAndPassword("known@example.no", "password1")
        auth.signOut()
    }

    /**
     * Waits up to 40 seconds for the given route; by default this is the splash screen, where a
     * signed-out user lands.
     */
    private fun start(screen: String = RootSplashLogin.SplashLogin.SplashScreen.route) {
        AppRun.launch()
        settle(40) { route() == screen }
    }

    @After
    fun tearDown() = AppRun.finish()

    /**
     * Only waits up to 10 seconds and asserts nothing, so the callers assert the graph afterwards.
     */
    private fun showsInFlow() = settle(10) { RootSplashLogin.Flow.route in graphs() }

    /**
     * After a login or registration this key should hold the signed-in user's uid.
     */
    private fun startUpFlowUid(): String? = AppRun.preferences()[AppDataStore.START_UP_FLOW]

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The !! makes the test fail if the latest dialog has no title view.
     */
    private fun dialogTitle() = dialog().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun logsInWithAKnownAccount() {
        start()
        click("LOGG INN")
        assertEquals(RootSplashLogin.SplashLogin.LoginUsernamePassword.route, route())
        // On the login screen with both fields empty, the same button shows the fill-in message
        // instead of signing in.
        click("LOGG INN")
        assertTrue(texts().toString(), "Vennligst fyll inn begge feltene" in texts())
        // Field indexes follow semantics tree order: 0 is the e-mail field and 1 is the password
        // field.
        type(0, "known@example.no")
        type(1, "wrong-password")
        click("LOGG INN")
        assertTrue(texts().toString(), "Brukernavn/passord er feil." in texts())
        type(1, "password1")
        click("LOGG INN")
        showsInFlow()
        assertTrue(graphs().toString(), RootSplashLogin.Flow.route in graphs())
        val uid = auth.currentUser!!.uid
        assertEquals(uid, startUpFlowUid())
        // Gives the app two seconds to write the FCM token before the database is read.
        settle(2)
        assertTrue(FirebaseDatabase.getInstance().getReference("users/$uid/fcmTokens").get().result.hasChildren())
    }

    @Test
    fun registersANewAccount() {
        start()
        click("REGISTRER DEG")
        assertEquals(RootSplashLogin.SplashLogin.LoginUsername.route, route())
        type(0, "known@example.no")
        type(1, "password1")
        type(2, "password1")
        click("LAG KONTO")
        assertTrue(texts().toString(), "Du må lese og godkjenne personvernerklæringen." in texts())
        // Ticks the first checkbox on screen, the privacy consent that the previous error asked
        // for.
        AppRun.toggle()
        click("LAG KONTO")
        assertTrue(texts().toString(), "En konto med denne e-postadressen eksisterer allerede." in texts())
        type(0, "new@example.no")
        // Too short to pass the form's checks, so the generic form error is expected.
        type(1, "short")
        type(2, "short")
        click("LAG KONTO")
        assertTrue(texts().toString(), "Vennligst rett feil i skjemaet!" in texts())
        type(1, "password2")
        type(2, "password2")
        click("LAG KONTO")
        showsInFlow()
        assertTrue(graphs().toString(), RootSplashLogin.Flow.route in graphs())
        val uid = auth.currentUser!!.uid
        assertEquals("new@example.no", auth.currentUser!!.email)
        assertEquals("new@example.no", FirebaseDatabase.getInstance().getReference("users/$uid/profile/email").get().result.value)
        assertEquals(uid, startUpFlowUid())
    }

    @Test
    fun sendsAPasswordResetMail() {
        start()
        click("LOGG INN")
        click("Glemt passord?")
        assertEquals("E-postadresse mangler", dialogTitle())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        type(0, "known@example.no")
        click("Glemt passord?")
        assertEquals("Endre passord", dialogTitle())
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the reset request finish before the recorded reset e-mails are read.
        settle(1)
        assertEquals(listOf("known@example.no"), auth.passwordResetEmails)
    }

    // J6
    @Test
    fun logsOutFromTheProfile() {
        // Signing in before launch makes the app open on Home rather than the splash screen.
        auth.signInWithEmailAndPassword("known@example.no", "password1")
        start(RootMainApp.Content.Home.route)
        click("Min side")
        click("Min profil")
        // Adds a user topic so the last check can show that logging out removes it.
        FirebaseMessaging.getInstance().subscribeToTopic("channel_1")
        click("Logg ut")
        settle(10) { route() == RootSplashLogin.SplashLogin.SplashScreen.route }
        assertNull(auth.currentUser)
        assertEquals(RootSplashLogin.SplashLogin.SplashScreen.route, route())
        // The user's topics go; those of every installation stay.
        assertEquals(setOf("app_allusers", "app_android"), FirebaseMessaging.getInstance().topics)
    }
}
