package com.veldalio.radio.core.network.koin

import android.net.ConnectivityManager
import com.veldalio.radio.core.network.ad.AdRepository
import com.veldalio.radio.core.network.ad.AdRepositoryImpl
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.api.ApiRepositoryImpl
import com.veldalio.radio.core.network.api.ApiService
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.api.NetworkStateRepositoryImpl
import com.veldalio.radio.core.network.api.TrackerApiService
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Two Retrofit instances are built because the two services use different base URLs. Both decode
 * responses with Gson. The system properties radio.api.url and radio.tracker.url point them
 * elsewhere (the API stand-in of stubs/). Public, so its JVM getter getBaseNetworkKoinModule()
 * returns the same module instance on every call and its definitions are declared only once.
 */
val baseNetworkKoinModule = module {
    single<ApiService> {
        Retrofit.Builder()
            .baseUrl(System.getProperty("radio.api.url", "https://api.radio.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    single<TrackerApiService> {
        Retrofit.Builder()
            .baseUrl(System.getProperty("radio.tracker.url", "https://tracker.radio.example"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TrackerApiService::class.java)
    }

    // The repository gets both the API and the tracker service, resolved from the singletons
    // above.
    single<ApiRepository> {
        ApiRepositoryImpl(get<ApiService>(), get<TrackerApiService>())
    }

    single<AdRepository> {
        AdRepositoryImpl(androidContext())
    }

    // AdRepository is resolved first, so it must stay declared in this module or another loaded
    // one.
    single<NetworkStateRepository> {
        val connectivityManager: ConnectivityManager =
            androidContext().getSystemService(ConnectivityManager::class.java)!!
        val adRepository = get<AdRepository>()
        NetworkStateRepositoryImpl(connectivityManager, adRepository)
    }
}
