/*
 * Turns cast state callbacks into a cold flow of connection flags, with one listener per
 * collector. The shared cast context is fetched on the main thread, the listener is attached, and
 * the current state is sent first. When collection stops, detaching the listener is posted to the
 * main looper.
 */
package com.veldalio.radio.player.cast

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.withContext

class CastSessionRepositoryImpl(private val context: Context) :
    CastSessionRepository {

    override fun isCastingFlow(): Flow<Boolean> {
        return callbackFlow {
            val listener = CastStateListener {
                when (it) {
                    CastState.CONNECTED -> {
                        trySend(true)
                    }

                    CastState.NOT_CONNECTED -> {
                        trySend(false)
                    }

                    CastState.NO_DEVICES_AVAILABLE -> {
                        trySend(false)
                    }

                    else -> {
                        // Any other state, such as a connection in progress, sends nothing, so
                        // collectors keep the last flag.
                        Unit
                    }
                }
            }
            withContext(Dispatchers.Main) {
                CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor())
            }
                .addOnCompleteListener {
                    // A failed lookup attaches nothing and sends no value, so the flow stays open
                    // and silent.
                    if (it.isSuccessful) {
                        it.result.addCastStateListener(listener)
                        // The listener is attached before the current state is read, so a change
                        // in between is still delivered, at worst as a repeat.
                        trySend(it.result.castState == CastState.CONNECTED)
                    }
                }

            // Suspends until collection ends. The close block may run off the main thread, so the
            // lookup is posted there.
            awaitClose {
                Handler(Looper.getMainLooper()).post {
                    CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor())
                        .addOnCompleteListener {
                            if (it.isSuccessful) {
                                it.result.removeCastStateListener(listener)
                            }
                        }
                }
            }
        }
    }
}
