/*
 * Reports whether a Cast device is connected as a Flow of Booleans fed by a state listener on the
 * shared Cast context. The context is requested on the main thread, and the listener is attached
 * when that task completes, with the current state sent at once. On close, the context is
 * requested again on the main looper to remove the same listener.
 */
package com.veldalio.radio.core.common

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener
import com.veldalio.radio.core.repositories.CastSessionRepository

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

class CastSessionRepositoryImpl(
    private val context: Context
): CastSessionRepository {

    override fun isCastingFlow(): Flow<Boolean> = callbackFlow {
        val listener = CastStateListener { state ->
            when (state) {
                // States 1 and 2 send false and 4 sends true; 3 sends nothing, so collectors keep
                // the last value.
                1 /* no devices */ -> trySend(false)
                2 /* not connected */ -> trySend(false)
                3 /* connecting */ -> {
                    // no - op
                }
                4 /* connected */ -> trySend(true)
            }
        }

        // Switches to the main thread only for this request and then returns to the collecting
        // context.
        val castTask = withContext(Dispatchers.Main) {
            CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor())
        }

        // If the task fails there is no Cast here, so nothing is casting.
        castTask.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val castContext = task.result
                castContext.addCastStateListener(listener)
                trySend(castContext.castState == 4)
            } else trySend(false)
        }

        // The cleanup lambda is not suspending, so removal is posted to the main looper and
        // fetches the context again instead of reusing castTask.
        awaitClose {
            Handler(Looper.getMainLooper()).post {
                val castTask = CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor())
                castTask.addOnCompleteListener { task ->

                    if (task.isSuccessful) {
                        val castContext = task.result
                        castContext.removeCastStateListener(listener)
                    }
                }
            }
        }
    }
}
