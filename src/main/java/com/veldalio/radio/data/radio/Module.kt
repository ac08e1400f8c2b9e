/*
 * Registers Koin singletons that bind both repository interfaces to their implementations, with
 * dependencies resolved by type from the container.
 */
package com.veldalio.radio.data.radio

import com.veldalio.radio.core.repositories.DataStreamRepository
import org.koin.dsl.module

val radioModule = module {
    single<RadioChannelRepository> {
        RadioChannelRepositoryImpl(
            appRepository = get()
        )
    }

    // Resolution happens on first request, and a missing definition fails at that point.
    single<DataStreamRepository> {
        DataStreamRepositoryImpl(
            musicServiceConnection = get(),
            storage = get(),
            channelMetadataRepository = get(),
            scheduleMetadataRepository = get(),
            appRepository = get(),
            castSessionRepository = get()
        )
    }
}
