/*
 * Declares the Koin dependency graph for the app: one DataStore registered under a name,
 * singletons for the player service connection, event and key-value storage, app settings, podcast
 * paging and settings, and view model factories for the screens. Koin builds each single lazily on
 * first request and reuses it for the container's life, while each viewModel entry gives a view
 * model scoped to the owner that requests it. Dependencies are resolved by constructor parameter
 * type through get(), so the DataStore must be requested with its qualifier, and values only the
 * call site knows arrive through injection parameters.
 */
package com.veldalio.radio.app.koin

import android.content.ComponentName

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.paging.PagingConfig

import com.veldalio.radio.app.MainActivityViewModel
import com.veldalio.radio.app.R
import com.veldalio.radio.app.data.podcast.FinishEpisodesPagingSource
import com.veldalio.radio.app.data.podcast.FollowPodcastPagingSource
import com.veldalio.radio.app.data.podcast.NewEpisodePagingSource
import com.veldalio.radio.app.data.podcast.PagerRepository
import com.veldalio.radio.app.data.podcast.PagerRepositoryImpl
import com.veldalio.radio.app.data_store.appDataStore
import com.veldalio.radio.app.event.subscribe.EventRepository
import com.veldalio.radio.app.event.subscribe.EventRepositoryImpl
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.main.podcast.all_categories.AllPodcastCategoriesViewModel
import com.veldalio.radio.app.main.profile.edit.EditProfileViewModel
import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.app.main.search.SearchViewModel
import com.veldalio.radio.app.settings.PodcastSettingsRepository
import com.veldalio.radio.app.settings.PodcastSettingsRepositoryImpl
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.buttons.EpisodeMoreMenuViewModel
import com.veldalio.radio.app.ui.components.heart_emitter.HeartEmitterViewModel
import com.veldalio.radio.app.ui.dialog.WebViewNotificationPopupViewModel
import com.veldalio.radio.app.ui.flow.LoginViewModel
import com.veldalio.radio.app.ui.flow.RegisterViewModel
import com.veldalio.radio.app.ui.home.content.HomeContentViewModel
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.app.ui.podcast.EpisodeAboutViewModel
import com.veldalio.radio.app.ui.podcast.PodcastCategoriesViewModel
import com.veldalio.radio.app.ui.podcast.all.AllPodcastViewModel
import com.veldalio.radio.app.ui.podcast.mine.MinePodcastViewModel
import com.veldalio.radio.app.ui.profile.EditPasswordViewModel
import com.veldalio.radio.app.ui.profile.EndAccountViewModel
import com.veldalio.radio.app.ui.profile.ProfilePreferenceViewModel
import com.veldalio.radio.app.ui.profile.UrlsViewModel
import com.veldalio.radio.app.ui.profile.schemas.SchemasValidationViewModel
import com.veldalio.radio.app.ui.radio.RadioUiViewModel
import com.veldalio.radio.app.ui.sleeptimer.SleepTimerViewModel
import com.veldalio.radio.app.ui.viewmodels.RadioDataViewModel
import com.veldalio.radio.app.utils.storage.AppKeyValueRepository
import com.veldalio.radio.app.utils.storage.AppKeyValueRepositoryImpl
import com.veldalio.radio.core.common.NewMusicServiceConnectionImpl
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.repositories.NewMusicServiceConnection
import com.veldalio.radio.player.NewPlayerService

import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule: Module = module {
    // Registered under a qualifier, so an unqualified get() for DataStore<Preferences> does not
    // find it; every consumer below asks with the same name, and changing the string in one place
    // but not the others makes resolution fail when that consumer is first created.
    single<DataStore<Preferences>>(qualifier = named(name = "preferenceForApp")) {
        androidContext().appDataStore
    }
    // The ComponentName pairs the application package with the player service class, giving the
    // connection an explicit target for the service it connects to. As a single, every view model
    // that takes a music service connection shares this one object.
    single<NewMusicServiceConnection> {
        NewMusicServiceConnectionImpl(
            context = androidContext(),
            serviceComponent = ComponentName(androidApplication(), NewPlayerService::class.java),
            prefs = get(named(name = "preferenceForApp")),
            appRepository = get(),
            storage = get(),
        )
    }
    // Takes the same DataStore instance as the key-value repository and the view models that
    // receive pref, since all resolve the one named single.
    single<EventRepository> {
        EventRepositoryImpl(
            pref = get(named(name = "preferenceForApp")),
            firebaseRepository = get(),
            appRepository = get()
        )
    }

    // Fixed app configuration built once, so every consumer receives this same object.
    // notificationIcon holds a drawable resource id taken from R.
    single {
        AppSettingsData(
            channelId = 1,
            oneTrustAppId = "AFFILIATE_ID_PLACEHOLDER",
            chromeReceiverId = "CAST_APP_ID_PLACEHOLDER",
            appName = "Lyden Av Norge",
            playerNotificationId = 62537,
            notificationIcon = R.drawable.ic_notificationicon_white
        )
    }
    single<AppKeyValueRepository> {
        AppKeyValueRepositoryImpl(
            pref = get(named(name = "preferenceForApp"))
        )
    }
    // Each paging source is a single, so every requester receives the same instance rather than a
    // fresh one per request.
    single<FinishEpisodesPagingSource> {
        FinishEpisodesPagingSource(
            auth = get(),
            apiRepository = get(),
            podcastProgressRepository = get()
        )
    }
    single<FollowPodcastPagingSource> {
        FollowPodcastPagingSource(
            auth = get(),
            apiRepository = get(),
            podcastProgressRepository = get()
        )
    }
    single<NewEpisodePagingSource> {
        NewEpisodePagingSource(
            auth = get(),
            apiRepository = get(),
            podcastProgressRepository = get()
        )
    }
    // PagingConfig(pageSize = 10) leaves the other settings at the Paging library defaults: the
    // first load asks for 3 × 10 = 30 items, later loads ask for 10 each, and another load starts
    // when the list comes within 10 items of a loaded edge.
    single<PagerRepository> {
        PagerRepositoryImpl(
            auth = get(),
            apiRepository = get(),
            appRepository = get(),
            podcastSettingsRepository = get(),
            podcastProgressRepository = get(),
            config = PagingConfig(pageSize = 10)
        )
    }
    // Built with the application context from androidContext(), not an activity's, so this
    // long-lived single holds no reference to a screen.
    single<PodcastSettingsRepository> {
        PodcastSettingsRepositoryImpl(
            androidContext()
        )
    }
    // Arguments are positional and each get() takes its type from the matching constructor
    // parameter, so the second-to-last argument must stay the named DataStore, and the last comes
    // from the parameters passed where the view model is requested; requesting it without such a
    // parameter fails at creation.
    viewModel { parameters ->
        MainActivityViewModel(
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(named(name = "preferenceForApp")),
            parameters.get()
        )
    }
    // The same positional rule holds: the qualified DataStore lookup must stay at the position of
    // the constructor's DataStore parameter, and the application instance is passed first.
    viewModel {
        MainAppViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(named(name = "preferenceForApp")),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    // Named arguments here let the constructor's parameters be reordered without touching this
    // entry; only pref needs the qualifier.
    viewModel {
        ConfirmUserStepsViewModel(
            application = androidApplication(),
            apiRepository = get(),
            appRepository = get(),
            oneTrustRepository = get(),
            firebaseRepository = get(),
            eventRepository = get(),
            musicServiceConnection = get(),
            firebaseSubscriptionRepository = get(),
            firebaseUserRepository = get(),
            pref = get(named(name = "preferenceForApp")),
        )
    }
    // Gets the same music service connection single as the player, radio and search view models.
    viewModel {
        HomeContentViewModel(
            application = androidApplication(),
            storage = get(),
            musicServiceConnection = get(),
            podcastProgressMetadataRepository = get(),
            dataStreamRepository = get()
        )
    }
    viewModel {
        PlayerDataViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    viewModel {
        EditProfileViewModel(
            application = androidApplication(),
            apiRepository = get(),
            appRepository = get(),
            firebaseRepository = get(),
            profileStatusRepository = get()
        )
    }

    viewModel {
        RadioViewModel(
            musicServiceConnection = get()
        )
    }
    viewModel {
        SearchViewModel(
            appRepository = get(),
            storage = get(),
            musicServiceConnection = get(),
        )
    }
    viewModel {
        MinePodcastViewModel(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }
    // Mixes one positional argument, the application, with named ones; Kotlin accepts this because
    // the positional argument comes first.
    viewModel {
        EpisodeAboutViewModel(
            androidApplication(),
            appRepository = get(),
            musicServiceConnection = get(),
            storage = get(),
            podcastManager = get(),
            podcastProgressMetadataRepository = get(),
        )
    }
    viewModel {
        PodcastCategoriesViewModel(
            application = androidApplication(),
            apiRepository = get(),
            networkStateRepository = get(),
        )
    }
    // Has no dependencies, so Koin only supplies the view model scoping.
    viewModel {
        RadioUiViewModel()
    }
    viewModel {
        RadioDataViewModel(
            appRepository = get(),
            dataStreamRepository = get(),
        )
    }
    // The authenticator is resolved by type like the other dependencies, and the login,
    // registration, password and account-ending view models below receive that same single.
    viewModel {
        WebViewNotificationPopupViewModel(
            application = androidApplication(),
            appRepository = get(),
            firebaseSubscriptionRepository = get(),
            firebaseUserRepository = get(),
            authenticator = get(),
        )
    }
    viewModel {
        UrlsViewModel(
            androidApplication(),
            appRepository = get(),
            oneTrustRepository = get(),
            firebaseUserRepository = get(),
            firebaseSubscriptionRepository = get(),
        )
    }
    // Reads and writes through the same named DataStore as the login and registration view models.
    viewModel {
        ProfilePreferenceViewModel(
            pref = get(named(name = "preferenceForApp")),
            application = androidApplication(),
            appRepository = get(),
            firebaseRepository = get(),
        )
    }
    // Category name and id are looked up by type in the parameters
    viewModel { parameters ->
        AllPodcastViewModel(
            androidApplication(),
            parameters.get(),
            parameters.get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    // The second constructor argument comes from the injection parameters, looked up by its type,
    // so the caller must pass a value of that type.
    viewModel { parameters ->
        AllPodcastCategoriesViewModel(
            get(),
            parameters.get(),
        )
    }
    // Receives only the application, with no other dependency resolved from the container.
    viewModel {
        MediaRouterViewModel(
            androidApplication(),
        )
    }
    viewModel {
        EditPasswordViewModel(
            authenticator = get()
        )
    }
    viewModel {
        EndAccountViewModel(
            authenticator = get()
        )
    }
    viewModel {
        SchemasValidationViewModel(
           apiRepository = get(),
           firebaseRepository = get(),
           oneTrustRepository = get()
        )
    }
    viewModel {
        EpisodeMoreMenuViewModel(
            firebaseRepository = get(),
        )
    }
    // Login and registration take the same four dependencies, including the named DataStore, so
    // both see the same stored preferences.
    viewModel {
        LoginViewModel(
            authenticator = get(),
            appRepository = get(),
            firebaseRepository = get(),
            pref = get(named(name = "preferenceForApp")),
        )
    }
    viewModel {
        RegisterViewModel(
            authenticator = get(),
            appRepository = get(),
            firebaseRepository = get(),
            pref = get(named(name = "preferenceForApp")),
        )
    }
    // The destructured parameter is taken by position, not by type: the first value in the
    // injection parameters must be an Int and becomes channelId, and with no value passed,
    // creation fails.
    viewModel { (tempProgram: Int) ->
        HeartEmitterViewModel(
            channelId = tempProgram,
            engagementRepository = get(),
            appRepository = get(),
            loggerProxy = get(),
            remoteConfigRepository = get(),
            realTimeDatabaseRepository = get(),
            songEngagementRepository = get(),
            firebaseRepository = get()
        )
    }
    // Shares the single music service connection, so this view model works through the same
    // connection object as the other screens.
    viewModel {
        SleepTimerViewModel(
            musicServiceConnection = get()
        )
    }
}
