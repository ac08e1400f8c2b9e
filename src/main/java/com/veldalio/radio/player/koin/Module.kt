package com.veldalio.radio.player.koin

import androidx.datastore.core.DataStore
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.core.repositories.SleepTimerRepository
import com.veldalio.radio.player.builder.MediaItemBuilder
import com.veldalio.radio.player.bus.EventBus
import com.veldalio.radio.player.bus.EventBusImpl
import com.veldalio.radio.player.cast.CastSessionRepository
import com.veldalio.radio.player.cast.CastSessionRepositoryImpl
import com.veldalio.radio.player.data_store.playerDataStore
import com.veldalio.radio.player.downloading.FileImageCacheDownloaderRepository
import com.veldalio.radio.player.downloading.FileImageCacheDownloaderRepositoryImpl
import com.veldalio.radio.player.sleep_timer.SleepTimerRepositoryImpl
import com.veldalio.radio.player.song.SongEngagementRepository
import com.veldalio.radio.player.song.SongEngagementRepositoryImpl
import com.veldalio.radio.player.source.PersistentStorageRecent
import com.veldalio.radio.player.source.PlayableSource
import com.veldalio.radio.player.source.PlayableSourceLoader
import com.veldalio.radio.player.utils.AutoNavigator
import com.veldalio.radio.player.utils.AutoNavigatorImpl
import com.veldalio.radio.player.widgets.WidgetPlayerController
import com.veldalio.radio.player.widgets.WidgetPlayerControllerImpl
import com.veldalio.radio.player.widgets.WidgetPlayerHandler
import com.veldalio.radio.player.widgets.WidgetPlayerHandlerImpl
import com.veldalio.radio.player.widgets.radiowidget.RadioWidgetStateRepository
import com.veldalio.radio.player.widgets.radiowidget.RadioWidgetStateRepositoryImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Definitions are created lazily on first resolution, so their order here does not matter.
 * PlayableSourceLoader may come before the player DataStore it never uses.
 */
val basePlayerKoinModule = module {

    // One shared instance, so PersistentStorageRecent, AutoNavigator and MediaItemBuilder all see
    // the same source state.
    single<PlayableSource> {
        PlayableSourceLoader(
            context = androidApplication(),
            apiRepository = get(),
            appRepository = get(),
            networkStateRepository = get(),
            dataStore = get(named("preferenceForApp"))
        )
    }

    // Koin matches on erased class plus qualifier, so this star-projected binding satisfies typed
    // DataStore requests that use the same name.
    single<DataStore<*>>(named("preferenceForPlayer")) { androidContext().playerDataStore }

    single {
        PersistentStorageRecent(
            dataStoreForPlayer = get(named("preferenceForPlayer")),
            dataStoreForApp = get(named("preferenceForApp")),
            playableSource = get(),
        )
    }

    single<FileImageCacheDownloaderRepository> { FileImageCacheDownloaderRepositoryImpl(context = androidContext()) }

    // The "is car" flag is passed in as a definition parameter
    single<AutoNavigator> { params ->
        AutoNavigatorImpl(
            context = androidContext(),
            appRepository = get(),
            apiRepository = get(),
            firebaseRepository = get(),
            playableSource = get(),
            isCar = params.get<Boolean>(),
        )
    }

    // As a single, the isCar parameter is read only on first resolution. Later calls with a
    // different flag still get the first instance.
    single<MediaItemBuilder> { params ->
        MediaItemBuilder(
            context = androidContext(),
            playableSource = get(),
            oneTrustRepository = get(),
            appRepository = get(),
            customizeAdsDataStore = get(named("preferenceForApp")),
            isCar = params.get<Boolean>(),
            apiRepository = get(),
            firebaseAuthenticator = get(),
            firebaseRepository = get(),
            persistentStorageRecent = get(),
            radioAdRepository = get(),
            appSettingsData = get(),
        )
    }

    // Same first-caller-wins rule for isCar as above. A car caller and a phone caller share
    // whichever instance was built first.
    single<WidgetPlayerHandler> { params ->
        WidgetPlayerHandlerImpl(
            context = androidContext(),
            persistentStorageRecent = get(),
            firebaseRepository = get(),
            apiRepository = get(),
            isCar = params.get<Boolean>()
        )
    }
    single<WidgetPlayerController> { WidgetPlayerControllerImpl(context = androidContext()) }

    single<RadioWidgetStateRepository> { RadioWidgetStateRepositoryImpl(newMusicServiceConnection = get<NewMusicServiceConnection>()) }

    single<EventBus> { EventBusImpl() }

    single<CastSessionRepository> { CastSessionRepositoryImpl(androidContext()) }

    // One timer instance app-wide, so every caller reads and cancels the same countdown.
    single<SleepTimerRepository> { SleepTimerRepositoryImpl() }

    single<SongEngagementRepository> {
        SongEngagementRepositoryImpl(
            firebaseUserRepository = get(),
            dataStreamRepository = get(),
            database = get()
        )
    }
}
