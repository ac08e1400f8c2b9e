/*
 * Registers the player layer's dependencies with Koin as singletons, each binding an interface to
 * its implementation or to a concrete class, so every consumer in one Koin container shares one
 * instance built lazily on first lookup. Two DataStore preferences are picked out by qualifier
 * names; the player's store is defined here, while "preferenceForApp" must come from another
 * loaded definition. Three definitions read an isAutomotive flag from definition parameters, so
 * their first resolution must pass a Boolean. Instances are created in the order they are looked
 * up, not the order they are declared.
 */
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
 * Load this module together with the modules that define the unqualified dependencies read via
 * get(). Koin resolves those only when a definition is first built, and it fails at that moment if
 * any of them is absent.
 */
val basePlayerKoinModule = module {

    single<PlayableSource> {
        PlayableSourceLoader(
            context = androidApplication(),
            apiRepository = get(),
            appRepository = get(),
            networkStateRepository = get(),
            prefs = get(named("preferenceForApp"))
        )
    }

    // Registered under the star-projected DataStore type. Koin keys by the erased class plus
    // qualifier, so the typed get with "preferenceForPlayer" below resolves to this store.
    single<DataStore<*>>(named("preferenceForPlayer")) { androidContext().playerDataStore }

    // Bound by its concrete class, so consumers must ask for PersistentStorageRecent itself. It
    // reads both the player and the app preference stores.
    single {
        PersistentStorageRecent(
            lastPlayedPreference = get(named("preferenceForPlayer")),
            devPreference = get(named("preferenceForApp")),
            source = get(),
        )
    }

    single<FileImageCacheDownloaderRepository> { FileImageCacheDownloaderRepositoryImpl(context = androidContext()) }

    // The "is automotive" flag is passed in as a definition parameter
    single<AutoNavigator> { params ->
        AutoNavigatorImpl(
            context = androidContext(),
            appRepository = get(),
            apiRepository = get(),
            firebaseRepository = get(),
            source = get(),
            isAutomotive = params.get<Boolean>(),
        )
    }

    // As a single, the isAutomotive parameter is read only on first resolution. Later calls with a
    // different flag still get the first instance.
    single<MediaItemBuilder> { params ->
        MediaItemBuilder(
            context = androidContext(),
            playableSourceLoader = get(),
            oneTrustRepository = get(),
            appRepository = get(),
            prefs = get(named("preferenceForApp")),
            isAutomotive = params.get<Boolean>(),
            apiRepository = get(),
            authenticator = get(),
            firebaseRepository = get(),
            storage = get(),
            adRepository = get(),
            appSettingsData = get(),
        )
    }

    // Same first-caller-wins rule for isAutomotive as above. A car caller and a phone caller share
    // whichever instance was built first.
    single<WidgetPlayerHandler> { params ->
        WidgetPlayerHandlerImpl(
            context = androidContext(),
            storage = get(),
            firebaseRepository = get(),
            apiRepository = get(),
            isAutomotive = params.get<Boolean>()
        )
    }
    single<WidgetPlayerController> { WidgetPlayerControllerImpl(context = androidContext()) }

    // The explicit type argument pins the lookup to NewMusicServiceConnection instead of relying
    // on inference from the constructor parameter.
    single<RadioWidgetStateRepository> { RadioWidgetStateRepositoryImpl(musicServiceConnection = get<NewMusicServiceConnection>()) }

    // One shared bus instance means every publisher and subscriber resolved from this container
    // talks through the same object.
    single<EventBus> { EventBusImpl() }

    single<CastSessionRepository> { CastSessionRepositoryImpl(androidContext()) }

    // Being a single, the sleep timer state lives in one instance shared by all callers for the
    // life of the container.
    single<SleepTimerRepository> { SleepTimerRepositoryImpl() }

    single<SongEngagementRepository> {
        SongEngagementRepositoryImpl(
            userRepository = get(),
            dataStreamRepository = get(),
            database = get()
        )
    }
}
