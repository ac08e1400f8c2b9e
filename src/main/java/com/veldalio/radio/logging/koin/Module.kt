/*
 * Registers the logging stack in a Koin module as singletons, each created once on first request
 * and then shared. Each get() is resolved by its parameter's type from the loaded modules, so
 * every such type needs a definition, and androidContext() and androidApplication() only work once
 * Koin has been started with an Android application.
 */
package com.veldalio.radio.logging.koin

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.logging.aws.KinesisHandler
import com.veldalio.radio.logging.logic.playback.PlaybackLoggingRepository
import com.veldalio.radio.logging.logic.playback.PlaybackLoggingRepositoryImpl
import com.veldalio.radio.logging.one_trust.OneTrustRepositoryImpl
import com.veldalio.radio.logging.proxy.LoggerProxy
import com.veldalio.radio.logging.proxy.RainManLogging
import com.veldalio.radio.logging.time.TrustedTimeClientAccessor
import com.veldalio.radio.logging.time.TrustedTimeClientAccessorImpl
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val baseKoinLoggingModule = module {
    single<OTPublishersHeadlessSDK> { OTPublishersHeadlessSDK(androidContext()) }
    single<OneTrustRepository> { OneTrustRepositoryImpl(get()) }
    single<LoggerProxy> { LoggerProxy(get()) }
    // Arguments are matched by type, not position, so constructor parameters that share a type
    // receive the same instance.
    single<KinesisHandler> {
        KinesisHandler(
            androidApplication(),
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<RainManLogging> {
        RainManLogging(
            get(),
            get(),
            get(),
            get(),
        )
    }
    single<PlaybackLoggingRepository> { PlaybackLoggingRepositoryImpl(get(), get()) }
    single<TrustedTimeClientAccessor> { TrustedTimeClientAccessorImpl(androidContext()) }
}
