/*
 * Checks that AppKeyValueRepositoryImpl, given the app's DataStore, keeps the version whose new
 * features were shown, reading it back after the write.
 */
package com.veldalio.radio.app.utils.storage

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.veldalio.radio.app.data_store.appDataStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// J34: the version whose new features were shown is kept in the app's DataStore.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppKeyValueRepositoryImplTest {

    @Test
    fun theVersionSeenIsReadBack() = runBlocking {
        val repository = AppKeyValueRepositoryImpl(ApplicationProvider.getApplicationContext<Application>().appDataStore)
        // Before any write, no version is stored.
        assertNull(repository.getTheLatestFeaturesShown())

        repository.seenTheNewFeatures("7.0.5.21")

        // The write may land after seenTheNewFeatures returns, so the read is polled every 20 ms;
        // after 5 seconds withTimeout throws and the test fails.
        withTimeout(5_000) {
            while (repository.getTheLatestFeaturesShown() == null) delay(20)
        }
        assertEquals("7.0.5.21", repository.getTheLatestFeaturesShown())
    }
}
