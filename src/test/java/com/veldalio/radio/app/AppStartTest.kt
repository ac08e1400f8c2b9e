/*
 * Launches the app on a fresh setup and checks the first screen a new user sees. start launches
 * MainActivity and waits until the home content task is stored as SUCCESS and the route reaches
 * the given screen. It then prints the non-blank texts and saves the window as target/<name>.png.
 * The test afterwards reads each download task's status from the channel database.
 */
package com.veldalio.radio.app

import com.veldalio.radio.core.database.database.ChannelDatabase
import com.veldalio.radio.core.database.prioritized.PrioritizedTaskType
import java.io.File
import java.util.concurrent.CompletableFuture
import com.veldalio.radio.app.ui.flow.NestedScreenItem
import com.veldalio.radio.app.AppRun.route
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

// J1: VeldaLioApplication, then MainActivity, against the stand-ins. Run alone (README's start
// command) it prints what the screen shows and saves target/start.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Before
    fun setUp() = AppRun.prepare()

    @After
    fun tearDown() = AppRun.finish()

    /**
     * Reads the row keyed by the task's enum name on another thread and blocks until it is back;
     * the result is null when no row exists.
     */
    private fun status(task: PrioritizedTaskType): String? = CompletableFuture.supplyAsync {
        GlobalContext.get().get<ChannelDatabase>(named("channels_database"))
            .prioritizedDownloadsDao().get(task.name)?.status
    }.get()

    private fun start(name: String, screen: String): List<String> {
        val root = AppRun.launch().window.decorView
        AppRun.settle(40) { status(PrioritizedTaskType.HOME_CONTENT) == "SUCCESS" && route() == screen }
        // A settle with no condition follows, so the texts and image are taken after further
        // settling, not at the first moment the condition held.
        AppRun.settle(3)
        val texts = AppRun.texts(root)
        println("Screen ($name): ${route()}: " + texts.filter { it.isNotBlank() }.joinToString(" | "))
        AppRun.savePng(root, File("target/$name.png"))
        return texts
    }

    @Test
    fun startsOnTheSplashScreenWithTheContentStored() {
        val texts = start("start", NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route)
        for (task in listOf(PrioritizedTaskType.SETTINGS, PrioritizedTaskType.CHANNELS, PrioritizedTaskType.HOME_CONTENT, PrioritizedTaskType.DISCOVERY_CONTENT)) {
            // The task's name is the failure message, so a failure names the task that was not
            // stored.
            assertEquals(task.name, "SUCCESS", status(task))
        }
        assertEquals(NestedScreenItem.Root.RootSplashLogin.SplashLogin.SplashScreen.route, route())
        assertTrue(texts.toString(), texts.containsAll(listOf("LOGG INN", "REGISTRER DEG")))
    }
}
