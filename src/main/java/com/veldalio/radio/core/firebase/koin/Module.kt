/*
 * Declares a Koin module that wires the app's Firebase access as process-wide singletons: one
 * FirebaseAuth, one FirebaseDatabase with disk persistence, and one Remote Config instance. Every
 * repository is built from these shared instances, so they all see the same database cache and the
 * same signed-in user. Several definitions also read the preferences registered under the
 * "preferenceForApp" qualifier. Koin creates each instance lazily on first resolution, so the
 * order of the definitions below does not matter.
 */
package com.veldalio.radio.core.firebase.koin

import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.remoteConfig
import com.veldalio.radio.core.database.AppSettingsData
import com.veldalio.radio.core.firebase.FirebaseAuthenticatorImpl
import com.veldalio.radio.core.firebase.channel.ChannelMetadataRepositoryImpl
import com.veldalio.radio.core.firebase.database.FirebaseSettingsRepository
import com.veldalio.radio.core.firebase.database.FirebaseSettingsRepositoryImpl
import com.veldalio.radio.core.firebase.engagement.EngagementRepositoryImpl
import com.veldalio.radio.core.firebase.listeners.FirebaseRealtimeDatabaseRepositoryImpl
import com.veldalio.radio.core.firebase.podcast.PodcastProgressMetadataRepositoryImpl
import com.veldalio.radio.core.firebase.podcast_progress.PodcastProgressRepositoryImpl
import com.veldalio.radio.core.firebase.profile.ProfileStatusRepositoryImpl
import com.veldalio.radio.core.firebase.remote_config.RemoteConfigRepositoryImpl
import com.veldalio.radio.core.firebase.repository.FirebaseRepositoryImpl
import com.veldalio.radio.core.firebase.repository.FirebaseSubscriptionRepositoryImpl
import com.veldalio.radio.core.firebase.schedule.ScheduleMetadataRepositoryImpl
import com.veldalio.radio.core.firebase.user.FirebaseUserRepositoryImpl
import com.veldalio.radio.core.persistent.PersistentGuidStorage
import com.veldalio.radio.core.repositories.ChannelMetadataRepository
import com.veldalio.radio.core.repositories.EngagementRepository
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRealtimeDatabaseRepository
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.FirebaseSubscriptionRepository
import com.veldalio.radio.core.repositories.FirebaseUserRepository
import com.veldalio.radio.core.repositories.PodcastProgressMetadataRepository
import com.veldalio.radio.core.repositories.PodcastProgressRepository
import com.veldalio.radio.core.repositories.ProfileStatusRepository
import com.veldalio.radio.core.repositories.RemoteConfigRepository
import com.veldalio.radio.core.repositories.ScheduleMetadataRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Provides no preferences or AppSettingsData of its own, so a module supplying them must be loaded
 * together with this one, or the first get() that needs them fails.
 */
val baseFirebaseKoinModule =
    module {

        // The authenticator, user repository and GUID storage all read the same named preferences,
        // so what one writes is visible to the others.
        single<FirebaseAuthenticator> {
            FirebaseAuthenticatorImpl(
                pref = get(named("preferenceForApp")),
                firebaseUserRepository = get(),
                firebaseAuth = get(),
            )
        }

        // The Firebase SDK accepts setPersistenceEnabled only before the database instance is
        // first used, so other code should resolve the database from Koin rather than calling
        // getInstance() first.
        single<FirebaseDatabase> { FirebaseDatabase.getInstance().apply { setPersistenceEnabled(true) } }

        single<FirebaseAuth> { Firebase.auth }

        // Combines the authenticator, the shared database, the GUID storage, AppSettingsData from
        // another module and the named preferences; the explicit type argument pins
        // AppSettingsData as the resolved type.
        single<FirebaseRepository> {
            FirebaseRepositoryImpl(
                context = androidContext(),
                authenticator = get(),
                database = get(),
                persistentGuidStorage = get(),
                appSettingsData = get<AppSettingsData>(),
                prefs = get(named("preferenceForApp")),
            )
        }

        // Stores its GUID in the same named preferences that FirebaseRepository receives.
        single<PersistentGuidStorage> {
            PersistentGuidStorage(
                appPreference = get(named("preferenceForApp")),
            )
        }

        // Gets the same authenticator and user repository singletons as the other definitions, so
        // auth and user state are not duplicated.
        single<FirebaseSubscriptionRepository> {
            FirebaseSubscriptionRepositoryImpl(
                database = get(),
                authenticator = get(),
                firebaseUserRepository = get(),
            )
        }

        single<FirebaseUserRepository> {
            FirebaseUserRepositoryImpl(
                pref = get(named("preferenceForApp")),
            )
        }

        single<ProfileStatusRepository> {
            ProfileStatusRepositoryImpl(
                userRepository = get(),
                database = get(),
            )
        }

        single<EngagementRepository> {
            EngagementRepositoryImpl(database = get())
        }

        single<PodcastProgressRepository> {
            PodcastProgressRepositoryImpl(
                database = get(),
                auth = get(),
            )
        }

        single<FirebaseSettingsRepository> {
            FirebaseSettingsRepositoryImpl(database = get())
        }

        single<PodcastProgressRepository> {
            PodcastProgressRepositoryImpl(
                database = get(),
                auth = get(),
            )
        }

        single<FirebaseRealtimeDatabaseRepository> {
            FirebaseRealtimeDatabaseRepositoryImpl(
                database = get(),
            )
        }

        single<ChannelMetadataRepository> {
            ChannelMetadataRepositoryImpl(
                database = get(),
            )
        }

        single<ScheduleMetadataRepository> {
            ScheduleMetadataRepositoryImpl(
                database = get(),
            )
        }

        single<PodcastProgressMetadataRepository> {
            PodcastProgressMetadataRepositoryImpl(
                database = get(),
                userRepository = get(),
            )
        }

        // The defaults are registered before fetchAndActivate, so reading
        // "android_enableEngagement" before the fetch finishes returns true. Neither task is
        // awaited: the instance is returned at once, and fetched values take effect only when
        // activation completes. Because this is a single, the fetch runs once per process, on
        // first resolution.
        single<FirebaseRemoteConfig> {
            Firebase.remoteConfig.apply {
                setDefaultsAsync(
                    mapOf(
                        "android_enableEngagement" to true,
                    ),
                )
                fetchAndActivate()
            }
        }

        // Wraps the Remote Config singleton above, which means resolving this repository starts
        // that fetch if nothing has resolved the config yet.
        single<RemoteConfigRepository> {
            RemoteConfigRepositoryImpl(
                remoteConfig = get(),
            )
        }
    }
