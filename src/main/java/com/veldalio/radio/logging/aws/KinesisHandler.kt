/*
 * Buffers analytics events on disk and ships them to AWS Kinesis. General events go through a
 * Firehose recorder in batches, and engagement events go through a Kinesis stream recorder right
 * away. The init block starts a trusted-time client and, on a background coroutine, builds both
 * recorders in the app cache directory with Cognito credentials. Until that work ends both
 * recorders are null, so earlier saves are skipped. Each send call runs on an IO coroutine,
 * fetches base properties, splices them and a timestamp into the caller's JSON, and hands the
 * result to saveRecord, which decides when to flush.
 */
package com.veldalio.radio.logging.aws

import android.app.Application
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder
import com.google.android.gms.time.TrustedTimeClient
import com.google.gson.Gson
import com.veldalio.radio.core.network.api.NetworkStateRepository
import com.veldalio.radio.core.network.logging.BaseProperties
import com.veldalio.radio.core.persistent.PersistentGuidStorage
import com.veldalio.radio.core.repositories.FirebaseAuthenticator
import com.veldalio.radio.logging.time.TrustedTimeClientAccessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class KinesisHandler(
    private val context: Application,
    private val networkStateRepository: NetworkStateRepository,
    private val authenticator: FirebaseAuthenticator,
    private val persistentGuidStorage: PersistentGuidStorage,
    private val trustedTimeClientAccessor: TrustedTimeClientAccessor
) {
    companion object {
        const val TAG = "KinesisHandler"
        /**
         * Flush threshold in bytes for the Firehose disk cache: 512 * 1024 = 524288, held as a
         * Double to compare with diskBytesUsed.
         */
        const val SIZE_LIMIT = 512 * 1024.toDouble()
        /**
         * Minimum gap between time-based flushes in milliseconds: 60000, one minute.
         */
        const val SEND_INTERVAL = 1000 * 60
    }

    private var firehoseRecorder: KinesisFirehoseRecorder? = null
    private var kinesisRecorder: KinesisRecorder? = null
    private val gson = Gson()
    /**
     * Written both under the saveRecord lock and from the flush coroutine in sendToStream, so
     * Volatile keeps the value visible across threads.
     */
    @Volatile
    private var lastSent = 0L
    /**
     * Stays null until the task from createClient succeeds; getTimeStamp falls back to the system
     * clock meanwhile, and for good if the task fails.
     */
    private var trustedTimeClient: TrustedTimeClient? = null

    init {
        trustedTimeClientAccessor.createClient()
            .addOnCompleteListener { timeClient ->
                if (timeClient.isSuccessful)
                    trustedTimeClient = timeClient.result
                else
                    Timber.e(timeClient.exception)
            }
        CoroutineScope(Dispatchers.Default).launch {
            val credentialsProvider = CognitoCachingCredentialsProvider(
                context,
                "YOUR_COGNITO_IDENTITY_POOL_ID", AWSConstants.AWS_REGION
            )
            firehoseRecorder =
                KinesisFirehoseRecorder(
                    context.cacheDir,
                    AWSConstants.AWS_REGION,
                    credentialsProvider
                )
            kinesisRecorder =
                KinesisRecorder(context.cacheDir, AWSConstants.AWS_REGION, credentialsProvider)
        }
    }

    /**
     * Passed into every base properties request made by both send overloads.
     */
    private var isAutomotive: Boolean = false

    fun isAutomotive(boolean: Boolean) {
        isAutomotive = boolean
    }

    /**
     * Synchronized so concurrent send coroutines do not interleave one save with another's flush
     * check and lastSent update.
     */
    @Synchronized
    private fun saveRecord(jsonString: String) {
        if (jsonString.isBlank()) {
            return
        }
        try {
            firehoseRecorder?.saveRecord(
                jsonString,
                "rainman-stream"
            )
            val diskBytesUsed = firehoseRecorder?.diskBytesUsed
            // Flushes on the first save, once more than SEND_INTERVAL has passed, or when the
            // cache exceeds SIZE_LIMIT. With lastSent at T, a save at T + 30000 with 100 KB cached
            // does nothing, while one at T + 61000 flushes. A null diskBytesUsed, as before the
            // recorder exists, never flushes.
            if (diskBytesUsed != null && (lastSent == 0L || lastSent + SEND_INTERVAL < System.currentTimeMillis() || diskBytesUsed > SIZE_LIMIT)) {
                sendToStream()
                // Set right away so that saves arriving while the async upload runs do not start
                // another flush; sendToStream sets it again when the upload returns.
                lastSent = System.currentTimeMillis()
            }
        } catch (e: Exception) {
            Timber.i("RainmanLogging: Failed save record")
        }
    }

    private fun sendToStream() {
        // Uploads off the caller's thread because submitAllRecords does network work; an exception
        // is swallowed and lastSent keeps the value set in saveRecord.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                firehoseRecorder?.submitAllRecords()
                lastSent = System.currentTimeMillis()
            } catch (e: Exception) {
            }
        }
    }

    fun send(jsonString: String) {
        CoroutineScope(Dispatchers.IO).launch {
            val uid: String? = authenticator.findUid()
            val guid = persistentGuidStorage.getGuidId()
            // Without a user id the record is tagged as anonymous, with an empty uid and false in
            // place of the real values.
            val baseProperties: BaseProperties = if (uid == null) {
                networkStateRepository.getBaseProperties("", false, isAutomotive, guid)
            } else {
                networkStateRepository.getBaseProperties(uid, true, isAutomotive, guid)
            }
            try {
                val basePropertyString = gson.toJson(baseProperties)
                // Drops the event's closing brace and the base properties' opening brace so both
                // join into one object: {"a":1} and {"b":2} become {"a":1,"timestamp":"…","b":2}.
                // jsonString must therefore be JSON object text that ends in its closing brace.
                val logInfoPost = StringBuilder()
                // Merge the event JSON, a timestamp and the base properties into one object
                logInfoPost.append(
                    "${jsonString.dropLast(1)}," +
                            "\"timestamp\":\"${getTimeStamp()}\"," +
                            "${basePropertyString.drop(1)}"
                )
                Timber.i("kinesisHandler: $logInfoPost")
                saveRecord(logInfoPost.toString())
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Same flow as the other send overload, but the caller supplies the uid instead of it being
     * looked up from the authenticator.
     */
    fun send(jsonString: String, uid: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            val guid = persistentGuidStorage.getGuidId()
            val baseProperties: BaseProperties = if (uid == null) {
                networkStateRepository.getBaseProperties("", false, isAutomotive, guid)
            } else {
                networkStateRepository.getBaseProperties(uid, true, isAutomotive, guid)
            }
            try {
                val basePropertyString = gson.toJson(baseProperties)
                val logInfoPost = StringBuilder()
                logInfoPost.append(
                    "${jsonString.dropLast(1)}," +
                            "\"timestamp\":\"${getTimeStamp()}\"," +
                            "${basePropertyString.drop(1)}"
                )
                Timber.i("kinesisHandler: $logInfoPost")
                saveRecord(logInfoPost.toString())
            } catch (e: Exception) {
                Timber.e(e)
            }

        }
    }

    fun sendEngagement(
        doLike: Boolean,
        channelId: Int,
        metaContentId: Int
    ) {
        // Engagement events skip the size and interval checks: each one is saved to the engagement
        // stream and submitted at once.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val stringBuilder = StringBuilder()
                stringBuilder.append("{\"channelId\":$channelId,")
                stringBuilder.append("\"metaContentId\":$metaContentId,")
                stringBuilder.append("\"like\":$doLike}")
                kinesisRecorder?.saveRecord(
                    stringBuilder.toString(),
                    "engagement-stream"
                )
                delay(100)
                Timber.i("kinesisEngagement: $stringBuilder")
                kinesisRecorder?.submitAllRecords()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * Formats the current time with milliseconds and a numeric zone offset such as +0100, using
     * trusted time when the client is ready and the device clock otherwise. The clock is read
     * twice, once for the log line and once for the result, so the two values can differ by a few
     * milliseconds.
     */
    private fun getTimeStamp(): String {
        val loc = Locale.forLanguageTag("nb")
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", loc)
        Timber.i(
            simpleDateFormat.format(
                Date(
                    trustedTimeClient?.computeCurrentUnixEpochMillis() ?: System.currentTimeMillis()
                )
            )
        )
        return simpleDateFormat.format(
            Date(
                trustedTimeClient?.computeCurrentUnixEpochMillis() ?: System.currentTimeMillis()
            )
        )
    }
}
