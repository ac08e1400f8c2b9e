/*
 * Declares a Koin module that supplies the podcast download manager to the rest of the app.
 */
package com.veldalio.radio.settings.koin

import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManager
import com.veldalio.radio.settings.podcast_manager.DownloadPodcastManagerImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val baseSettingsKoinModule: Module = module {
    // Koin creates one instance on first request and reuses it after that.
    single<DownloadPodcastManager> {
        DownloadPodcastManagerImpl(context = androidContext())
    }
}
