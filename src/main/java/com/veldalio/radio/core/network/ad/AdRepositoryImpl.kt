/*
 * Resolves the device advertising identifier by asking the Google provider first and then the
 * Huawei provider, and prefers Huawei's result whenever it is non-null. Each provider lookup
 * catches its own exceptions, and getAdId catches anything left over, so failures come back as an
 * AdData with an empty id rather than as exceptions.
 */
package com.veldalio.radio.core.network.ad

import android.content.Context
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.huawei.hms.ads.identifier.AdvertisingIdClient as HuaweiAdvertisingIdClient

import kotlinx.coroutines.withTimeout

class AdRepositoryImpl(
    private val context: Context
): AdRepository{
    override suspend fun getAdId(): AdData {
        return try {
            val googleAd = getGoogleAdId(context)
            val huaweiAd = getHuaweiAdId(context)
            // Example: on a device without Huawei services that lookup yields null, so the Google
            // result is returned, possibly with an empty id.
            huaweiAd ?: googleAd
        }catch (e: Exception){
            AdData("",null)
        }
    }

    private suspend fun getHuaweiAdId(context: Context): AdData? {
        return try {
            // A timeout raises an exception that the catch below turns into null.
            withTimeout(500) {
                val adInfo = HuaweiAdvertisingIdClient.getAdvertisingIdInfo(context)
                if (adInfo != null) {
                    AdData(adInfo.id, adInfo.isLimitAdTrackingEnabled)
                } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun getGoogleAdId(context: Context): AdData {
        return try{
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            var id = adInfo.id
            if(id == null) id = ""
            AdData(id, adInfo.isLimitAdTrackingEnabled)
        } catch (e:Exception) {
            Log.i("FailsHappendsWhenFetching", e.stackTraceToString())
            AdData("",null)
        }
    }
}
