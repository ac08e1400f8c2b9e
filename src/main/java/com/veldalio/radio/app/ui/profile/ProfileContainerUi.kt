/*
 * Shows a long toast with the given text, switching to the main dispatcher so callers on any
 * thread can use it. An IllegalStateException while showing drops the toast.
 */
package com.veldalio.radio.app.ui.profile

import android.content.Context
import android.widget.Toast

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun toastErrorMsg(error: String, context: Context) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            Toast.makeText(
                context,
                error,
                Toast.LENGTH_LONG
            ).show()
        } catch (e: java.lang.IllegalStateException) {
            // The toast is skipped if it cannot be shown
        }
    }
}
