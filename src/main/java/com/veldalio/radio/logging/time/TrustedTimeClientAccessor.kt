/*
 * Hides how a TrustedTimeClient is made; callers receive it through a Task.
 */
package com.veldalio.radio.logging.time

import com.google.android.gms.tasks.Task
import com.google.android.gms.time.TrustedTimeClient

interface TrustedTimeClientAccessor {
    fun createClient(): Task<TrustedTimeClient>
}
