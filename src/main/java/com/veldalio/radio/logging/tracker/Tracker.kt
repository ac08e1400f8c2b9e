/*
 * Sends a tracker event for a copy code, with the user's uid and the current UTC time. It runs on
 * a new IO coroutine, so the caller never waits and no caller's cancellation reaches it.
 */
package com.veldalio.radio.logging.tracker

import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.repositories.FirebaseAuthenticator

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun sendTrackerEvent(
    copyCode: String,
    authenticator: FirebaseAuthenticator,
    apiRepository: ApiRepository
) {
    CoroutineScope(Dispatchers.IO).launch {
        // When findUid yields null, the coroutine ends and nothing is sent.
        val uid = authenticator.findUid() ?: return@launch

        // The literal Z suffix is correct only because the zone is set to UTC just below. The
        // format gives millisecond precision.
        val dateFormatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.forLanguageTag("nb")).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }
        val dateTime = dateFormatter.format(Calendar.getInstance().time)


        apiRepository.sendTrackerEvent(copyCode, uid, dateTime)
    }
}
