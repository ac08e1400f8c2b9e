/*
 * Turns Firebase Cloud Messaging pushes into local Android notifications and keeps the device's
 * FCM token stored. If a push carries a notification payload, the fields in its data map go
 * straight to sendNotification. If it carries only data with a URL, a background coroutine first
 * fetches the notification content from the API for the signed-in user. sendNotification builds a
 * MainActivity intent with the data fields as extras, picks a channel by type, creates that
 * channel if it is missing and posts the notification. onNewToken writes a new token to the
 * repository or to local storage, depending on whether a user is logged in.
 */
package com.veldalio.radio.app.services.firebase_messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.veldalio.radio.app.MainActivity
import com.veldalio.radio.app.R
import com.veldalio.radio.app.event.subscribe.EventRepository
import com.veldalio.radio.core.network.api.ApiRepository
import com.veldalio.radio.core.network.response.ResultWrapper
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.logging.event.NotificationReceivedEvent
import com.veldalio.radio.logging.proxy.LoggerProxy
import com.veldalio.radio.core.repositories.PersistentStorageRecent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.security.SecureRandom
import java.util.Date

class FirebaseNotificationService : FirebaseMessagingService() {

    /**
     * Koin resolves these injected dependencies lazily, on first access, not when the service is
     * constructed.
     */
    val iLogger: LoggerProxy by inject()
    val firebaseRepository: FirebaseRepository by inject()
    val firebaseAuthenticator: FirebaseAuthenticator by inject()
    val apiRepository: ApiRepository by inject()
    val eventRepository: EventRepository by inject()

    /**
     * Holds the FCM token when no user is logged in, so the token is not lost.
     */
    val storage: PersistentStorageRecent by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = remoteMessage.data
        try {
            Timber.i("remoteMessage: ${remoteMessage.notification}")
            Timber.i("data: $data")
            // Even when a notification payload exists, title and text come from the data map, not
            // from the payload itself; missing keys become empty strings.
            remoteMessage.notification?.let {
                val message = data[MESSAGE] ?: ""
                val title = data[TITLE_TAG] ?: ""
                sendNotification(message, title, data[URL_TAG], data[TYPE_TAG], data[ID_TAG], data[NOTIFICATION_ID], data[CHANNEL_ID_TAG])
            } ?: run {
                // A data-only push is acted on only when it has a URL; otherwise it is dropped
                // silently.
                val url = data[URL_TAG]
                if (url != null) {
                    // The surrounding try does not cover code in this coroutine, and the coroutine
                    // is not tied to the service's lifecycle.
                    CoroutineScope(Dispatchers.IO).launch {
                        val uid = firebaseAuthenticator.findUid()
                        // Both a signed-in user and the type "url" are required; any other type
                        // with a URL is ignored.
                        if (uid != null && data[TYPE_TAG] == URL) {
                            // The URL carries a "$userid" placeholder for the signed-in user
                            val userUrl = url.replace("\$userid", uid)
                            val io = apiRepository.getUserNotification(userUrl)
                            if (io is ResultWrapper.Success) {
                                val response = io.value
                                if (response.isSuccessful) {
                                    val body = response.body()
                                    // All four fields must be present; a null message is allowed
                                    // and becomes an empty string.
                                    if (body?.notificationId != null &&
                                        body.url != null &&
                                        body.pxType != null &&
                                        body.title != null
                                    ) {
                                        val notificationId = body.notificationId!!
                                        val title = body.title ?: ""
                                        val message = body.message ?: ""
                                        val mUrl = body.url ?: ""
                                        val pxType = body.pxType ?: ""
                                        // The id and channel id are passed as null, so those
                                        // extras are left out of the intent.
                                        sendNotification(message, title, mUrl, pxType, null, notificationId, null)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(e: Exception) {
            // Any exception thrown in the synchronous part is only logged, so the push produces no
            // notification.
            Timber.i("Failed to send message for some reason")
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Timber.i("token: $token")
        // A logged-in user's token goes to the remote repository; otherwise it is kept locally.
        if (firebaseAuthenticator.isUserLoggedIn()) {
            CoroutineScope(Dispatchers.IO).launch {
                firebaseRepository.writeFcmToken(token)
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                storage.saveFcmToken(token)
            }
        }
        // This runs in a separate coroutine that checks login again, with no ordering against the
        // token write above.
        CoroutineScope(Dispatchers.IO).launch {
            if (firebaseAuthenticator.isUserLoggedIn()) {
                eventRepository.changesSubscription()
            }
        }
    }

    private fun sendNotification(messageBody: String, messageTitle: String, url: String?, type: String?, id: String?, notificationId: String?, channelId: String?) {

        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        type?.let { intent.putExtra(TYPE_TAG, type) }
        // A blank URL, message, title or channel id is left out, but type and id are added
        // whenever they are non-null, even if blank.
        if (!url.isNullOrBlank()) intent.putExtra(URL_TAG, url)
        id?.let { intent.putExtra(ID_TAG, id) }
        if (messageBody.isNotBlank()) intent.putExtra(BODY_TAG, messageBody)
        if (messageTitle.isNotBlank()) intent.putExtra(TITLE_TAG, messageTitle)
        if (!channelId.isNullOrBlank()) intent.putExtra(CHANNEL_ID_TAG, channelId)
        val notificationManager = this.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channel ids match the type strings. For example, type "podcast" selects the channel with
        // id "podcast", while a null or unknown type selects the default channel.
        val channel = when(type) {
            PODCAST -> PODCAST_CHANNEL
            URL -> URL_CHANNEL
            NEWSBREAK -> NEWSBREAK_CHANNEL
            CHANNEL -> CHANNEL_CHANNEL
            MESSAGE -> MESSAGE_CHANNEL
            else -> DEFAULT_CHANNEL
        }
        // The builder uses the id of the channel picked above, so a missing or unknown type falls
        // back to the default channel id.
        val notificationBuilder = notificationBuilder(channel.id, messageTitle, messageBody, intent)
        // Creating the channel only when it is missing keeps any settings the user has changed on
        // an existing channel.
        if (notificationManager.getNotificationChannel(channel.id) == null) {
            notificationManager.createNotificationChannel(channel)
        }
        // The notification id is the number of seconds since the epoch, modulo Int.MAX_VALUE. For
        // example, 1_700_000_000_123 ms becomes 1_700_000_000, which is below 2_147_483_647 and so
        // stays unchanged. Two notifications in the same second share an id, and the later one
        // replaces the earlier.
        val time = (Date().time / 1000L % Int.MAX_VALUE).toInt()
        notificationManager.notify(time, notificationBuilder.build())
        // Only notifications that carry an id are logged, whether the id comes from the data push
        // or from the API response.
        if (notificationId != null) {
            iLogger.event(NotificationReceivedEvent(notificationId))
        }
    }

    private fun notificationBuilder(
        channelId: String,
        messageTitle: String,
        messageBody: String,
        intent: Intent
    ): NotificationCompat.Builder {
        // The random request code makes each PendingIntent distinct, so the system does not reuse
        // an earlier one whose intent differs only in extras.
        return NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notificationicon_white)
            .setContentTitle(messageTitle)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    SecureRandom().nextInt(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
    }

    /**
     * Holds the keys shared by the push data map and the intent extras, the type values and the
     * notification channels.
     */
    companion object {
        private const val TAG = "FirebaseNotificationService"
        const val TITLE_TAG = "title"
        const val BODY_TAG = "message"
        const val URL_TAG = "px-url"
        const val ID_TAG = "px-id"
        const val TYPE_TAG = "px-type"
        const val CHANNEL_ID_TAG = "px-channelid"
        const val NOTIFICATION_ID = "px-notification"
        private const val NEWSBREAK = "newsbreak"
        /**
         * "message" serves as both a type value and a data key, with the same string as BODY_TAG.
         */
        private const val MESSAGE = "message"
        private const val PODCAST = "podcast"
        private const val URL = "url"
        private const val CHANNEL = "channel"
        /**
         * Each typed channel uses its type string as its id, and the second argument is the name
         * users see in system settings.
         */
        val NEWSBREAK_CHANNEL = NotificationChannel(
            NEWSBREAK,
            "Varsler fra nyheter",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            // Turns off the launcher badge for notifications in this channel.
            setShowBadge(false)
        }
        val MESSAGE_CHANNEL = NotificationChannel(
            MESSAGE,
            "Varsler fra meldinger",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            setShowBadge(false)
        }
        val PODCAST_CHANNEL = NotificationChannel(
            PODCAST,
            "Varsler for podkaster",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            setShowBadge(false)
        }
        val URL_CHANNEL = NotificationChannel(
            URL,
            "Varsler for spørreundersøkelser og konkurranser",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            setShowBadge(false)
        }
        val CHANNEL_CHANNEL = NotificationChannel(
            CHANNEL,
            "Varsler fra kanaler",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            setShowBadge(false)
        }
        /**
         * The default channel's id matches none of the type strings, so it never collides with a
         * typed channel.
         */
        val DEFAULT_CHANNEL = NotificationChannel(
            "something",
            "Varsler fra annet",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            setShowBadge(false)
        }
    }
}
