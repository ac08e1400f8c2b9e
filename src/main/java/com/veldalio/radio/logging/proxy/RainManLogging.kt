/*
 * Takes app logging events, filters them by consent and routes each one to one of two sinks.
 * Playback events (play, stop, volume, metadata) become session records in
 * PlaybackLoggingRepository. Most other events are serialized with Gson and sent as JSON strings
 * through KinesisHandler. Every event enters through event(), which launches a main-thread
 * coroutine, checks OneTrust consent for the event's category and dispatches on the concrete type.
 * The Cast connection state suppresses local playback logging, and the automotive flag set by
 * isAutomotive() bypasses consent and is also forwarded to KinesisHandler.
 */
package com.veldalio.radio.logging.proxy

import com.google.android.gms.cast.framework.CastContext
import com.google.gson.Gson
import com.veldalio.radio.core.models.classes.RadioChannelItem
import com.veldalio.radio.core.repositories.FirebaseRealtimeDatabaseRepository
import com.veldalio.radio.core.repositories.OneTrustRepository
import com.veldalio.radio.logging.BaseLog
import com.veldalio.radio.logging.BaseLoggingChannel
import com.veldalio.radio.logging.BaseLoggingShow
import com.veldalio.radio.logging.ILogger
import com.veldalio.radio.logging.OneTrustCategory
import com.veldalio.radio.logging.aws.KinesisHandler
import com.veldalio.radio.logging.aws.MusicStreamMetadata
import com.veldalio.radio.logging.aws.StreamMetadata
import com.veldalio.radio.logging.engagement.UserEngagementEvent
import com.veldalio.radio.logging.engagement.UserEngagementValue
import com.veldalio.radio.logging.error.ErrorEvent
import com.veldalio.radio.logging.event.NotificationReceivedEvent
import com.veldalio.radio.logging.event.NotificationStatusChangedEvent
import com.veldalio.radio.logging.event.PodcastBaseSubscriptionEvent
import com.veldalio.radio.logging.event.PodcastDownloadEvent
import com.veldalio.radio.logging.event.PodcastListenedEvent
import com.veldalio.radio.logging.event.PodcastSubscribeEvent
import com.veldalio.radio.logging.event.PodcastUnsubscribedEvent
import com.veldalio.radio.logging.event.UserDeletedEvent
import com.veldalio.radio.logging.event.UserLoggedInEvent
import com.veldalio.radio.logging.event.UserLoggedOutEvent
import com.veldalio.radio.logging.event.VolumeDownEvent
import com.veldalio.radio.logging.event.VolumeEvent
import com.veldalio.radio.logging.event.VolumeUpEvent
import com.veldalio.radio.logging.heared.HearedElementEvent
import com.veldalio.radio.logging.lifecycle.LifecycleEvent
import com.veldalio.radio.logging.logic.playback.MetadataUpdate
import com.veldalio.radio.logging.logic.playback.PlaybackLoggingRepository
import com.veldalio.radio.logging.logic.playback.StartSession
import com.veldalio.radio.logging.logic.playback.StopSession
import com.veldalio.radio.logging.logic.playback.VolumeUpdate
import com.veldalio.radio.logging.pause.PauseEvent
import com.veldalio.radio.logging.play.EpisodePlayEvent
import com.veldalio.radio.logging.play.PlayEvent
import com.veldalio.radio.logging.play.RadioPlayEvent
import com.veldalio.radio.logging.stop.StopEvent
import com.veldalio.radio.logging.switch_.SwitchEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import timber.log.Timber

/**
 * Implements ILogger with four injected collaborators; the mutable fields below are read and
 * written from coroutines that event() launches on the main dispatcher.
 */
class RainManLogging constructor(
    private val realtimeDatabaseRepository: FirebaseRealtimeDatabaseRepository,
    private val kinesisHandler: KinesisHandler,
    private val oneTrustRepository: OneTrustRepository,
    private val playbackLoggingRepository: PlaybackLoggingRepository
) : ILogger {
    /**
     * A single Gson instance shared by every method that serializes an event.
     */
    private val gson = Gson()
    private var playerState = 1
    private var lastHeardElement: HearedElementEvent? = null
    /**
     * Changed only through isAutomotive(); while true, event() logs every category whatever the
     * consent result.
     */
    private var isAutomotive: Boolean = false
    private var lastPlayerEvent: PlayEvent? = null
    private var isPlayerPlaying: Boolean = false
    private var latestMetadata: StreamMetadata? = null
    private var backUpLatestMetadata: StreamMetadata? = null
    private var sessionId: String? = null
    private var currentTimeStamp: Long? = 0L

    // True while a Cast session is connected; evaluated on every access
    private val isConnected: Boolean
        get() = try {
            // The safe-call chain turns a null at any step into false through the == true
            // comparison.
            CastContext.getSharedInstance()?.sessionManager?.currentCastSession?.isConnected == true
        } catch (e: Exception) {
            // Any exception from the Cast lookup counts as not connected, so playback events are
            // still logged locally.
            false
        }

    override fun event(baseLog: BaseLog) {
        // Each call creates a new MainScope and launches into it, so event() returns at once and
        // the dispatch below runs later on the main thread; callers cannot wait for delivery.
        MainScope().launch {
            // An event passes in three cases: consent is exactly true for the category name (false
            // or null blocks it), automotive mode is on, or the category is C0001. The consent
            // lookup always runs first, even when one of the other two conditions would pass on
            // its own.
            if (
                oneTrustRepository.getConsentStatusForGroupId(baseLog.oneTrustCategory.name) ==
                true || isAutomotive ||
                baseLog.oneTrustCategory == OneTrustCategory.C0001
            ) {
                // The when is a statement, so a BaseLog subtype missing from this list is dropped
                // without any log. Subscribe and unsubscribe events both go to podcastSubscribe,
                // which branches again on the runtime type.
                when (baseLog) {
                    is PlayEvent -> {
                        // Play, pause, stop, podcast-listened and both volume events are skipped
                        // while a Cast session is connected. Downloads, subscriptions, account,
                        // notification, lifecycle, error and engagement events are sent either
                        // way.
                        if (!isConnected) play((baseLog))
                    }

                    is PauseEvent -> {
                        if (!isConnected) pause((baseLog))
                    }

                    is StopEvent -> {
                        if (!isConnected) stop((baseLog))
                    }

                    is PodcastDownloadEvent -> podcastDownload(baseLog)

                    is PodcastListenedEvent -> {
                        if (!isConnected) podcastListened((baseLog))
                    }

                    is PodcastSubscribeEvent -> podcastSubscribe((baseLog))

                    is PodcastUnsubscribedEvent -> podcastSubscribe((baseLog))

                    is VolumeUpEvent -> {
                        if (!isConnected) volume((baseLog))
                    }

                    is VolumeDownEvent -> {
                        if (!isConnected) volume((baseLog))
                    }

                    is UserLoggedInEvent -> {
                        appEvent(baseLog.action)
                    }

                    is UserLoggedOutEvent -> {
                        // Of the three account events, only logout passes a user id along.
                        appEvent(baseLog.action, baseLog.userId)
                    }

                    is UserDeletedEvent -> {
                        appEvent(baseLog.action)
                    }

                    is NotificationReceivedEvent -> {
                        notificationReceived(baseLog)
                    }

                    is NotificationStatusChangedEvent -> {
                        notificationStatusChanged(baseLog)
                    }

                    is LifecycleEvent -> lifecycleEvent(baseLog)

                    is ErrorEvent -> errorEvent(baseLog)

                    is UserEngagementEvent -> userEngagementEvent(baseLog)
                }
            }
        }
    }

    /**
     * Sends a direct like or dislike record to Kinesis. It then builds a detailed
     * UserEngagementEvent for music channels only and sends it back through event().
     */
    override suspend fun sendEngagement(
        doLike: UserEngagementValue,
        channel: RadioChannelItem?,
        metaContentId: Int
    ) {
        // Returns before anything is sent when the channel or its id is null.
        val channelId = channel?.id ?: return
        // channel is non-null at this point, so the fallback only covers a null name.
        val channelName = channel?.name ?: ""
        // Like maps to true and Dislike to false. Any other UserEngagementValue sends no direct
        // record. This send happens before the metadata lookups, so it still goes out when a later
        // step returns early.
        if (doLike == UserEngagementValue.Like) {
            kinesisHandler.sendEngagement(true, channelId, metaContentId)
        } else if (doLike == UserEngagementValue.Dislike) {
            kinesisHandler.sendEngagement(false, channelId, metaContentId)
        }
        // If either lookup returns null, the method ends after the direct send and no detailed
        // event is built.
        val channelMetaData = realtimeDatabaseRepository.getChannelMetadata(channelId) ?: return
        val channelScheduleMetadata =
            realtimeDatabaseRepository.getScheduledMetadata(channelId) ?: return

        // Only channels whose metadata type is "music" get the detailed event.
        if (channelMetaData.type != "music") return
        val engagement = doLike.value
        // The metaContentId, widened to Long, fills two argument positions and the artist fills
        // two more. The two nulls leave those positions empty.
        val metaData = MusicStreamMetadata(
            channelMetaData.title,
            null,
            channelMetaData.imageUrl,
            channelMetaData.metaContentId.toLong(),
            channelMetaData.metaContentId.toLong(),
            channelMetaData.artist,
            channelMetaData.artist,
            channelMetaData.duration.toLong(),
            null,
            channelMetaData.musicId
        )
        // A one-element list that pairs the channel with its scheduled show's id and title and the
        // music metadata built above.
        val channels = listOf(
            BaseLoggingChannel(
                id = channelId,
                name = channelName,
                show = BaseLoggingShow(
                    channelScheduleMetadata.id,
                    channelScheduleMetadata.title
                ),
                metadataElement = metaData
            )
        )
        val event = UserEngagementEvent(
            value = engagement,
            channels = channels
        )
        // The event re-enters event(), so it passes the consent gate again and is serialized by
        // userEngagementEvent in a separate coroutine. This method returns before that send
        // happens.
        event(event)
    }

    /**
     * Logs the update to the repository first, then caches it in latestMetadata; each call
     * replaces the cached value.
     */
    fun updateMetadata(metadata: StreamMetadata) {
        playbackLoggingRepository.logEvent(MetadataUpdate(metadata))
        latestMetadata = metadata
    }

    /**
     * Stores the flag that event() uses to bypass consent and passes the same value to
     * KinesisHandler.
     */
    fun isAutomotive(isAuto: Boolean) {
        isAutomotive = isAuto
        kinesisHandler.isAutomotive(isAuto)
    }

    private fun notificationStatusChanged(notificationStatusEvent: NotificationStatusChangedEvent) {
        Timber.i("RainmanLogging action: ${notificationStatusEvent.action}")
        try {
            // Sends the Gson output as it is, without the JSONObject round trip the other senders
            // use.
            val json = gson.toJson(notificationStatusEvent)
            kinesisHandler.send(json)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun notificationReceived(notificationReceivedEvent: NotificationReceivedEvent) {
        Timber.i("RainmanLogging action: ${notificationReceivedEvent.action}")
        try {
            val json = gson.toJson(notificationReceivedEvent)
            // Parsing into JSONObject throws if the Gson output is not a JSON object. The catch
            // logs the exception and nothing is sent.
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun appEvent(action: String, uid: String? = null) {
        Timber.i("RainmanLogging action: $action")
        try {
            // The payload has a single key; for example, action "user_logged_in" produces
            // {"action":"user_logged_in"}.
            val jsonObject = JSONObject().put("action", action)
            // Only a logout with a non-null uid uses the two-argument send. For example,
            // ("user_logged_out", null) falls through to the one-argument send.
            if (action == "user_logged_out" && uid != null) {
                kinesisHandler.send(jsonObject.toString(), uid)
            } else {
                kinesisHandler.send(jsonObject.toString())
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun volume(volumeEvent: VolumeEvent) {
        // Volume up and volume down share this path; VolumeUpdate wraps whichever VolumeEvent
        // subtype arrives.
        playbackLoggingRepository.logEvent(VolumeUpdate(volumeEvent))
    }

    private fun podcastSubscribe(event: PodcastBaseSubscriptionEvent) {
        try {
            // Both branches serialize the same way. Any other PodcastBaseSubscriptionEvent subtype
            // matches neither branch and sends nothing.
            when (event) {
                is PodcastSubscribeEvent ->
                    kinesisHandler.send(
                        JSONObject(
                            gson.toJson(event)
                        ).toString()
                    )

                is PodcastUnsubscribedEvent ->
                    kinesisHandler.send(
                        JSONObject(
                            gson.toJson(
                                event
                            )
                        ).toString()
                    )
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        // Logged after the try block, so this line appears even when the send failed.
        Timber.i("RainmanLogging action ${event.action}")
    }

    /**
     * Reached only while no Cast session is connected, because event() checks isConnected first.
     */
    private fun podcastListened(event: PodcastListenedEvent) {
        Timber.i("RainmanLogging action: ${event.action}")
        try {
            val json = gson.toJson(event)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Called whether or not a Cast session is connected.
     */
    private fun podcastDownload(podcastDownloadEvent: PodcastDownloadEvent) {
        Timber.i("RainmanLogging action: ${podcastDownloadEvent.action}")
        try {
            val json = gson.toJson(podcastDownloadEvent)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Uses the same Gson-to-JSONObject-to-Kinesis path as the other senders, but writes no info
     * log.
     */
    private fun lifecycleEvent(lifecycleEvent: LifecycleEvent) {
        try {
            val json = gson.toJson(lifecycleEvent)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun hearedElement(hearedElementEvent: HearedElementEvent) {
        val metaData = latestMetadata ?: return
        val timeStamp = currentTimeStamp ?: return
        metaData.elapsed = (System.currentTimeMillis() - timeStamp)
        (hearedElementEvent.channels[0] as BaseLoggingChannel).metadataElement = metaData
        hearedElementEvent.sessionId = sessionId
        Timber.i("RainmanLoggin action: ${(hearedElementEvent.channels[0] as BaseLoggingChannel).metadataElement?.metaContentId}")

        try {
            val json = gson.toJson(hearedElementEvent)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
        lastHeardElement = hearedElementEvent
        currentTimeStamp = System.nanoTime()
    }

    private fun switch_(switchEvent: SwitchEvent) {
        if (lastPlayerEvent == null) return
        Timber.i("RainmanLogging action: ${switchEvent.action}")
        try {
            switchEvent.sessionId = sessionId
            val json = gson.toJson(switchEvent)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Records the end of the playback session in the repository; reached only when not casting.
     */
    private fun stop(stopEvent: StopEvent) {
        playbackLoggingRepository.logEvent(StopSession(stopEvent))
    }

    /**
     * Records a new playback session in the repository from the play event; reached only when not
     * casting.
     */
    private fun play(playEvent: PlayEvent, isSwitch: Boolean? = null) {
        playbackLoggingRepository.logEvent(StartSession(playEvent))
    }

    private fun start(playEvent: PlayEvent) {
        try {
            if (playEvent is RadioPlayEvent) {
                Timber.i("RainmanLogging action: ${playEvent.action}, ${playEvent.program}")
                playEvent.sessionId = sessionId
                val json = gson.toJson(playEvent)
                val jsonObject = JSONObject(json)
                kinesisHandler.send(jsonObject.toString())
                currentTimeStamp = System.nanoTime()
            } else if (playEvent is EpisodePlayEvent) {
                val json = gson.toJson(playEvent)
                val jsonObject = JSONObject(json)
                kinesisHandler.send(jsonObject.toString())
                Timber.i("RainmanLogging action: ${playEvent.action}, ${playEvent.program}")
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    private fun pause(pauseEvent: PauseEvent) {
        if (isPlayerPlaying == false) return
        if (lastPlayerEvent is RadioPlayEvent) return
        Timber.i("RainmanLogging action: pause")
        isPlayerPlaying = false
    }

    /**
     * A failure to serialize or send is only logged with Timber.e. The info line after the try
     * block is written whatever the outcome.
     */
    private fun errorEvent(errorEvent: ErrorEvent) {
        try {
            val json = gson.toJson(errorEvent)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
        Timber.i("RainmanLogging action: error")
    }

    fun playerState(state: Int) {
        this.playerState = state
    }

    /**
     * Receives the events that sendEngagement builds, and any other UserEngagementEvent that
     * passes the consent gate, and sends them to Kinesis as JSON.
     */
    private fun userEngagementEvent(engagementEvent: UserEngagementEvent) {
        try {
            val json = gson.toJson(engagementEvent)
            val jsonObject = JSONObject(json)
            kinesisHandler.send(jsonObject.toString())
        } catch (e: Exception) {
            Timber.e(e)
        }
        Timber.i("RainmanLogging action: userEngagement")
    }
}
