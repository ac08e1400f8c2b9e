/*
 * Implements the accessor by handing the stored Context to TrustedTime.createClient.
 */
package com.veldalio.radio.logging.time

import android.content.Context

import com.google.android.gms.tasks.Task
import com.google.android.gms.time.TrustedTime
import com.google.android.gms.time.TrustedTimeClient

/**
 * Creates a TrustedTime client for the given context.
 */
class TrustedTimeClientAccessorImpl(private val context: Context) : TrustedTimeClientAccessor {
    /**
     * The client arrives only when the returned Task completes, not when this method returns.
     */
    override fun createClient(): Task<TrustedTimeClient> {
        return TrustedTime.createClient(context)
    }
}
