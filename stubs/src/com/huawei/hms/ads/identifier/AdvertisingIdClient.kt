// Stand-in for the Huawei ad id client (com.huawei.hms:ads-identifier, not served here).
// There are no HMS Core services here, so the lookup fails with IOException as the real one does without them.
package com.huawei.hms.ads.identifier

import android.content.Context
import java.io.IOException

class AdvertisingIdClient private constructor() {
    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        @Suppress("UNUSED_PARAMETER")
        fun getAdvertisingIdInfo(context: Context): Info =
            throw IOException("HMS Core advertising id service is not available")
    }
}
