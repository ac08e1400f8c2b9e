/*
 * Walks one new user through sign-up and every start-up step, asserting the route each step leads
 * to, then checks what the steps stored: profile fields, channel and audience under the user's
 * database node, their messaging topics, and three startup preferences. The same user then logs
 * out and in to show that finished steps are skipped, and a restart shows the consent banner is
 * not asked for again.
 */
package com.veldalio.radio.app

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import org.koin.core.context.GlobalContext
import com.veldalio.radio.app.AppRun.click
import com.veldalio.radio.app.AppRun.route
import com.veldalio.radio.app.AppRun.settle
import com.veldalio.radio.app.AppRun.texts
import com.veldalio.radio.app.AppRun.type
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootMainApp
import com.veldalio.radio.app.ui.flow.NestedScreenItem.Root.RootSplashLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// J5: the start-up flow after a first login, step by step, then a returning user's start.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartUpFlowTest {
    @Before
    fun setUp() = AppRun.prepare()

    @After
    fun tearDown() = AppRun.finish()

    /**
     * Fetched from Koin on each call, so after a restart it returns whichever consent instance
     * Koin holds then.
     */
    private fun consent() = GlobalContext.get().get<OTPublishersHeadlessSDK>()

    @Test
    fun leadsANewUserThroughEachStepToTheMainScreen() {
        AppRun.launch()
        settle(40) { route() == RootSplashLogin.SplashLogin.SplashScreen.route }
        click("REGISTRER DEG")
        type(0, "new@example.no")
        type(1, "password1")
        type(2, "password1")
        // Without an index, the single switch on the register form is turned on before the account
        // is made.
        AppRun.toggle()
        click("LAG KONTO")
        // The consent step opens the banner, answered here at once, and moves on.
        settle(10) { route() == RootSplashLogin.Flow.MissingProfileData.route }
        // The consent step made exactly one UI call, for MainActivity, before the profile form
        // appeared.
        assertEquals(listOf("setupUI:MainActivity:0"), consent().uiCalls)
        // A form with only the first name is refused: the step stays and names the empty fields.
        type(0, "Kari")
        click("FORTSETT")
        assertEquals(RootSplashLogin.Flow.MissingProfileData.route, route())
        assertTrue(texts().toString(), "Feltet må fylles ut" in texts())
        type(1, "Nordmann")
        click("Kjønn *")
        click("Kvinne")
        // Typed as digits, the birth date is stored formatted: "02031990" becomes "02.03.1990" in
        // the profile.
        type(2, "02031990")
        type(3, "0150")
        click("FORTSETT")
        settle(10) { route() == RootSplashLogin.Flow.AppChooseChannel.route }
        // Kystradio is stored as channel "2" with the "channel_2" topic, and Sport later as
        // audience "3" with "audience_3".
        click("Kystradio")
        click("Fortsett")
        settle(10) { route() == RootSplashLogin.Flow.NotificationScreen.route }
        // Switch 0 turns news off, which is why news_preference reads false below while both
        // startup steps read true.
        AppRun.toggle(0)
        click("FORTSETT")
        settle(10) { route() == RootSplashLogin.Flow.InterestScreen.route }
        click("Sport")
        click("FERDIG")
        settle(20) { route() == RootMainApp.Content.Home.route }
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val user = FirebaseDatabase.getInstance().getReference("users/$uid").get().result
        assertEquals(RootMainApp.Content.Home.route, route())
        assertEquals("Kari 0150 02.03.1990", listOf("firstName", "postCode", "birthDate").joinToString(" ") { user.child("profile/$it").value.toString() })
        assertEquals("2", user.child("channels").value.toString())
        assertEquals("3", user.child("audiences").value.toString())
        assertTrue(FirebaseMessaging.getInstance().topics.containsAll(listOf("channel_2", "audience_3")))
        // Keys are mapped to their names so the three preferences can be looked up by string.
        val prefs = AppRun.preferences().asMap().mapKeys { it.key.name }
        assertEquals(listOf(true, true, false), listOf("notification_startup_done", "interest_startup_done", "news_preference").map(prefs::get))
        // A returning user whose steps are done goes from the login straight to the main screen.
        click("Min side")
        click("Min profil")
        click("Logg ut")
        click("LOGG INN")
        type(0, "new@example.no")
        type(1, "password1")
        click("LOGG INN")
        settle(20) { route() == RootMainApp.Content.Home.route }
        assertEquals(RootMainApp.Content.Home.route, route())
        // Started again, the app does not ask for consent again.
        AppRun.restart()
        settle(40) { route() == RootMainApp.Content.Home.route }
        // Expected pair: no banner is due, and no consent UI was set up during this start.
        assertEquals(listOf(false, true), listOf(consent().shouldShowBanner(), consent().uiCalls.isEmpty()))
    }
}
