/*
 * Runs a suspending block up to tryCnt times with a wait between failed tries, then returns a
 * non-null fallback or rethrows; cancellation is always rethrown.
 */
package com.veldalio.radio.core.network.retry

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay

suspend fun <T> retrying(
    fallbackValue: T,
    tryCnt: Int,
    intervalMillis: (cnt: Int) -> Long,
    retryCheck: (Throwable) -> Boolean,
    block: suspend () -> T
): T? {
    try {
        // With tryCnt of 1 or less no retries run. An error that retryCheck refuses also lands in
        // the outer catch, so the fallback still applies.
        repeat(tryCnt - 1) { cnt ->
            try {
                return block()
            } catch (e: Exception) {
                if (e is CancellationException || !retryCheck(e)) {
                    throw e
                }
            }

            delay(intervalMillis(cnt + 1))
        }
        return block()
    } catch (e: Exception) {
        if (e is CancellationException) {
            throw e
        }

        if (fallbackValue != null) {
            return fallbackValue
        }

        throw e
    }
}

suspend fun <T> commonRetrying(fallbackValue: T, block: suspend () -> T): T? {
    // Makes three tries, waiting 2000 ms after the first and 4000 ms after the second.
    return retrying(fallbackValue, 3, { cnt -> cnt * 2000L }, { true }, block)
}
