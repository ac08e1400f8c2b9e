/*
 * Supplies the Google Cast framework's options. It points at the receiver application ID from
 * AppConstants and turns off the framework's own media session and notification. It also stops the
 * receiver when a session ends and lets playback move from the cast device back to local. No extra
 * session providers are added.
 */
package com.veldalio.radio.app

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {

        // With the media session disabled and notification options null, the Cast framework
        // creates neither a media session nor its own notification.
        val mediaOptions =
            CastMediaOptions.Builder()
                .setMediaSessionEnabled(false)
                .setNotificationOptions(null)
                .build()

        return CastOptions.Builder().setReceiverApplicationId(AppConstants.CHROMECAST_RECEIVER_ID)
            .setCastMediaOptions(mediaOptions)
            .setStopReceiverApplicationWhenEndingSession(true)
            .setRemoteToLocalEnabled(true)
            .build()

    }

    /**
     * Returning null registers no session providers beyond the default Cast one.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
