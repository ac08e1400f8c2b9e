// Stand-in for play-services-time's TrustedTimeClient (com.google.android.gms:play-services-time, not served here).
package com.google.android.gms.time

interface TrustedTimeClient {
    /** Current time in ms since the Unix epoch, or null when no time is known. */
    fun computeCurrentUnixEpochMillis(): Long?
}
