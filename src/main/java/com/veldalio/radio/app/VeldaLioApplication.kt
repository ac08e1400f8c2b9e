/*
 * Starts Koin when the process creates its Application. It binds the Android context, registers
 * nine modules in one list, and enables Koin's WorkManager factory so that workers are built
 * through Koin.
 */
package com.veldalio.radio.app

import android.app.Application
import com.veldalio.radio.app.koin.appModule
import com.veldalio.radio.core.common.getCommonModule
import com.veldalio.radio.core.database.koin.baseDatabaseModule
import com.veldalio.radio.core.firebase.koin.baseFirebaseKoinModule
import com.veldalio.radio.core.network.koin.baseNetworkKoinModule
import com.veldalio.radio.data.radio.radioModule
import com.veldalio.radio.logging.koin.baseKoinLoggingModule
import com.veldalio.radio.player.koin.basePlayerKoinModule
import com.veldalio.radio.settings.koin.baseSettingsKoinModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.workmanager.koin.workManagerFactory
import org.koin.core.context.startKoin

/**
 * A small extension of the Application and it's main job is to initialize Koin.
 * Also, it let's the Koin know which modules to load.
 */
class VeldaLioApplication : Application() {
    var feedTimeOut : Int = 300
    var searchDelay : Int = 500

    override fun onCreate() {
        // The superclass call comes first, because Application subclasses must make it.
        super.onCreate()

        startKoin {
            // Binding the context here lets module definitions ask Koin for the Android context.
            androidContext(this@VeldaLioApplication)

            modules(
                listOf(
                    baseNetworkKoinModule,
                    appModule,
                    baseKoinLoggingModule,
                    baseFirebaseKoinModule,
                    basePlayerKoinModule,
                    baseSettingsKoinModule,
                    baseDatabaseModule,
                    getCommonModule(),
                    radioModule
                )
            )

            // Registers a Koin-backed worker factory, so workers get their dependencies from the
            // modules listed above.
            workManagerFactory()
        }
    }
}
