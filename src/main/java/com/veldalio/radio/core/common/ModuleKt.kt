package com.veldalio.radio.core.common

import com.veldalio.radio.core.repositories.CastSessionRepository
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import com.veldalio.radio.core.repositories.PlayableSource
import org.koin.android.ext.koin.androidApplication
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The app's DataStore is resolved by qualifier name, so this name must match the one used where the
 * store is declared.
 */
private val commonModule = module {
    single<PersistentStorageRecent> { get<com.veldalio.radio.player.source.PersistentStorageRecent>() }
    single<PlayableSource> { PlayableSourceLoader(androidApplication(), get(), get(), get(), get(named("preferenceForApp"))) }
    single<CastSessionRepository> { CastSessionRepositoryImpl(androidApplication()) }
}

fun getCommonModule() = commonModule
