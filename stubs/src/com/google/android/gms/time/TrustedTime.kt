// Stand-in for play-services-time's TrustedTime (com.google.android.gms:play-services-time, not served here).
// The client reads the system clock.
package com.google.android.gms.time

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object TrustedTime {
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun createClient(context: Context): Task<TrustedTimeClient> = Tasks.forResult(SystemClockTrustedTimeClient())

    private class SystemClockTrustedTimeClient : TrustedTimeClient {
        override fun computeCurrentUnixEpochMillis(): Long? = System.currentTimeMillis()
    }
}
