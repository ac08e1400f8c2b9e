/*
 * Registers Koin singletons for the Room database and for the repository and download controller
 * built on it. The database is bound under the qualifier "channels_database", and both consumers
 * resolve it by that name, so they share one instance. Renaming the qualifier in one place but not
 * the others makes resolution fail at runtime.
 */
package com.veldalio.radio.core.database.koin

import androidx.room.Room
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.database.app.AppRepositoryImpl
import com.veldalio.radio.core.database.database.ChannelDatabase
import com.veldalio.radio.core.database.database.MIGRATION_29_30
import com.veldalio.radio.core.database.database.MIGRATION_30_31
import com.veldalio.radio.core.database.prioritized.PrioritizedDownloadController
import com.veldalio.radio.core.network.api.ApiRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val baseDatabaseModule =
    module {
        single(named("channels_database")) {
            // Upgrading from 29 to 30 and on to 31 keeps existing rows. Any other version gap has
            // no migration and falls back to dropping and recreating every table.
            Room
                .databaseBuilder(
                    androidContext().applicationContext,
                    ChannelDatabase::class.java,
                    "channels",
                ).addMigrations(MIGRATION_29_30, MIGRATION_30_31)
                .fallbackToDestructiveMigration()
                .build()
        }
        // Bound to the interface type, so injection sites ask for AppRepository rather than the
        // implementation.
        single<AppRepository> {
            AppRepositoryImpl(
                database = get(named("channels_database")),
            )
        }

        single {
            // Receives androidContext() directly, while the database builder uses its
            // applicationContext.
            PrioritizedDownloadController(
                apiRepository = get<ApiRepository>(),
                database = get(named("channels_database")),
                context = androidContext(),
            )
        }
    }
