/*
 * Turns player callbacks into session-scoped analytics events and sends them as JSON through
 * KinesisHandler. Callers hand PlaybackLogging requests to logEvent, which queues them on a
 * 100-slot channel. One coroutine started in init drains that channel and routes each request
 * through queueTask to the session, media-item, metadata and volume handlers. Because that single
 * loop handles requests one at a time, the fields holding the session id, current media item,
 * station and last heard element change in request order. A SetMediaItem should come before
 * StartSession so the start can read the item's FromGui extra. Metadata updates are tracked as
 * elements, and each one is logged when it ends, with the milliseconds it was heard.
 */
package com.veldalio.radio.logging.logic.playback

import com.veldalio.radio.core.models.classes.FirebaseData
import com.veldalio.radio.logging.aws.CommercialStreamMetadata
import com.veldalio.radio.logging.aws.MusicStreamMetadata
import com.veldalio.radio.logging.aws.NewsStreamMetadata
import com.veldalio.radio.logging.aws.ProgramStreamMetadata
import com.veldalio.radio.logging.aws.StreamMetadata
import androidx.media3.common.MediaItem
import com.google.gson.Gson
import com.veldalio.radio.core.repositories.ChannelMetadataRepository
import com.veldalio.radio.logging.BaseLoggingChannel
import com.veldalio.radio.logging.aws.KinesisHandler
import com.veldalio.radio.logging.event.VolumeEvent
import com.veldalio.radio.logging.heared.HearedElementEvent
import com.veldalio.radio.logging.play.EpisodePlayEvent
import com.veldalio.radio.logging.play.PlayEvent
import com.veldalio.radio.logging.play.RadioPlayEvent
import com.veldalio.radio.logging.stop.RadioStopEvent
import com.veldalio.radio.logging.stop.StopEvent
import com.veldalio.radio.logging.switch_.SwitchEvent
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.timeout
import kotlinx.coroutines.launch
import java.util.UUID
import org.json.JSONObject
import timber.log.Timber

/**
 * Builds logging metadata matching the item's type: program, news, music or commercial. The single
 * content id fills both metaContentId and id. For programs, a blank copy code becomes null.
 */
fun FirebaseData?.transformToStreamMetadata(): StreamMetadata? {
    return when (this?.type) {
        "program" ->
           ProgramStreamMetadata(
               title = this.title,
               metatime = null,
               elapsed = null,
               imageUrl = this.imageUrl,
               metaContentId = this.metaContentId.toLong(),
               id = metaContentId.toLong(),
               copyCode = this.copyCode.ifBlank { null },
               subTitle = this.subtitle,
               subtitle = null
           )

        "news" ->
            NewsStreamMetadata(
                title = this.title,
                metatime = null,
                elapsed = null,
                imageUrl = this.imageUrl,
                metaContentId = this.metaContentId.toLong(),
                id = metaContentId.toLong(),
                subTitle = this.subtitle,
                subtitle = null
            )

        "music" ->
            MusicStreamMetadata(
                title = this.title,
                elapsed = null,
                imageUrl = this.imageUrl,
                metaContentId = this.metaContentId.toLong(),
                id = metaContentId.toLong(),
                artist = this.artist,
                subtitle = this.artist,
                duration = this.duration.toLong(),
                url = this.url,
                musicId = this.musicId,
            )

        "commercial" ->
            CommercialStreamMetadata(
                this.title,
                null,
                null,
                this.imageUrl,
                this.metaContentId.toLong(),
                metaContentId.toLong(),
                this.copyCode,
                this.duration.toLong(),
            )

        else -> {
            // Reached for a null receiver, since this?.type is then null, and for any unlisted
            // type string; callers then store null as the channel metadata.
            null
        }
    }
}

/**
 * Per-session state is read and written only from the consumer loop in init, since every private
 * method is reached from queueTask.
 */
class PlaybackLoggingRepositoryImpl(
    private val kinesisHandler: KinesisHandler,
    private val channelMetadataRepository: ChannelMetadataRepository
) : PlaybackLoggingRepository {

    // Buffer of up to 100 pending tasks.
    private val taskList: Channel<PlaybackLogging> = Channel(100)
    /**
     * Shared serializer: each outgoing event is turned into JSON with it, parsed into a JSONObject
     * and sent as a string.
     */
    val gson = Gson()

    /**
     * Must stay below taskList and gson, because property initializers and init blocks run in
     * textual order.
     */
    init {
        // The launch dispatcher overrides Main, so the loop runs on Dispatchers.Default. taskList
        // is never closed here, so the loop keeps waiting for requests and handles one at a time,
        // including the metadata lookups of up to 30 seconds.
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.Default) {
            // Will await new elements and send to [queueTask] when it receives one.
            for (task in taskList) {
                queueTask(task)
            }
        }
    }

    /**
     * A random UUID string while a session is open, null otherwise; it is copied into the
     * sessionId of the play, switch, heard, stop and volume events sent meanwhile.
     */
    private var sessionActive: String? = null
    /**
     * Last item passed to setMediaItem; its mediaId is compared with "radio-<station id>", and its
     * extras are checked for FromGui.
     */
    private var currentMediaItem: MediaItem? = null

    // Current media item and its last playback element.
    private var lastElement: Pair<MediaItem?, PlaybackElement?>? = null
    /**
     * Play event that opened the session or, for radio, the latest station switched to; heard
     * events take their channel list from it.
     */
    private var currentStation: PlayEvent? = null
    /**
     * Play, switch, heard and radio stop elements of the current session in logging order; it is
     * cleared on start and stop.
     */
    private var sessionEvents: MutableList<PlaybackElement> = mutableListOf()

    /**
     * Returns without waiting. UNDISPATCHED runs send on the caller's thread up to its first
     * suspension, so with buffer room the request is queued before logEvent returns and keeps call
     * order. With 100 requests pending, send suspends and resumes later on Dispatchers.Default.
     */
    override fun logEvent(event: PlaybackLogging) {
        CoroutineScope(Dispatchers.Default).launch(start = CoroutineStart.UNDISPATCHED) {
            taskList.send(event)
        }
    }

    /**
     * The subject is sealed and every subclass has a branch, so adding a PlaybackLogging subclass
     * requires a branch here.
     */
    private suspend fun queueTask(event: PlaybackLogging) {
        when (event) {
            is MetadataUpdate -> onMetadataUpdate(event.metadata)
            is StartSession -> startSession(event.playEvent)
            is StopSession -> stopSession(event.stopEvent)
            is SetMediaItem -> setMediaItem(event.mediaItem, event.playEvent)
            is VolumeUpdate -> volumeUpdate(event.volumeEvent)
        }
    }
    /**
     * A StartSession while a session is open is dropped; station changes within a session go
     * through setMediaItem and switchStation instead.
     */
    private suspend fun startSession(playEvent: PlayEvent) {
        // If a session already is active, or the playEvent isn't either radio nor episode, return.
        if(sessionActive != null) return

        when(playEvent) {
            is RadioPlayEvent -> {

                // Check if session were started due to channel selection by user in gui.
                if (currentMediaItem?.mediaMetadata?.extras?.containsKey("FromGui") == true) {
                    // Reads currentMediaItem, so the SetMediaItem must be queued before
                    // StartSession for this check to see it. channels must be non-empty with a
                    // BaseLoggingChannel first, or the index or cast throws, and nothing in the
                    // loop catches it.
                    val channel = playEvent.channels[0] as BaseLoggingChannel
                    // The catch swallows the timeout and any other error, so the flow ends without
                    // a value. firstOrNull then yields null, and the channel gets null metadata
                    // after at most 30 seconds of waiting, during which later requests wait too.
                    val channelMetadata = channelMetadataRepository
                        .getChannelsFlowById(channel.id)
                        .timeout(30.seconds)
                        .catch { throwable ->
                            val isTimeout = throwable is TimeoutCancellationException
                        }
                        .firstOrNull()

                    // transformToStreamMetadata returns null for missing data or an unknown type,
                    // which replaces any metadata the channel held.
                    channel.metadataElement = channelMetadata.transformToStreamMetadata()
                }

                // Set new session values.
                sessionActive = UUID.randomUUID().toString()
                // A fresh id per start; switchStation keeps it, so events after a station change
                // share this session id.
                playEvent.sessionId = sessionActive
                currentStation = playEvent
                // Clearing history and lastElement keeps the previous session's elements out of
                // this one; a stop before any metadata update then sends no stop event.
                sessionEvents.clear()
                lastElement = null

                // Handle start of session.
                logElement(PlayEventPlaybackElement(System.nanoTime(), playEvent))
            }
            is EpisodePlayEvent -> {
                // Set new session values.
                sessionActive = UUID.randomUUID().toString()
                // Same bookkeeping as the radio branch, but without the FromGui metadata lookup.
                playEvent.sessionId = sessionActive
                currentStation = playEvent
                sessionEvents.clear()
                lastElement = null

                // Handle start of session.
                logElement(PlayEventPlaybackElement(System.nanoTime(), playEvent))
            }
            else -> {
                // Do nothing.
            }
        }
    }

    /**
     * Acts only when both the current station and the new event are radio events; otherwise
     * nothing is logged and currentStation stays unchanged.
     */
    private fun switchStation(playEvent: PlayEvent, lastSnapShot: PlaybackElement?) {
        if (playEvent is RadioPlayEvent && currentStation is RadioPlayEvent) {
            // currentStation is a mutable property, so it cannot be smart-cast and is cast
            // explicitly.
            val currentRadioEvent = currentStation as RadioPlayEvent?

            // Ensure both currentRadioEvent and playEvent have non-empty channels
            require(currentRadioEvent!!.channels.isNotEmpty()) {
                "Current radio station channels cannot be empty."
            }
            // require throws IllegalArgumentException, which nothing between here and the consumer
            // loop catches.
            require(playEvent.channels.isNotEmpty()) {
                "New radio station channels cannot be empty."
            }

            // Writing the last heard metadata onto the outgoing channel lets the switch event
            // report what was playing; logElement then sets its elapsed time through that same
            // object.
            if (lastSnapShot is StreamPlaybackElement) {
                currentRadioEvent.channels.first().metadataElement = lastSnapShot.streamMetadata
            }

            // Switch channels are the outgoing first channel then the incoming one, and logElement
            // reads elapsed from index 0. The switch element starts at the last snapshot's start,
            // so a snapshot begun 90 s earlier reports 90000 ms; with no snapshot it starts now
            // and reports about 0.
            val channelList = mutableListOf<BaseLoggingChannel>()
            channelList.add(currentRadioEvent.channels[0])
            channelList.add(playEvent.channels.first())


            // Handle end of current session.
            logElement(
                SwitchEventPlaybackElement(
                    lastSnapShot?.startTime ?: System.nanoTime(),
                    SwitchEvent(channels = channelList, sessionId = sessionActive)
                )
            )

            // Handle start of new session.
            playEvent.sessionId = sessionActive
            // The incoming play event reuses sessionActive rather than a new id, and it is logged
            // after the switch, so the sent order is switch then play.
            logElement(PlayEventPlaybackElement(System.nanoTime(), playEvent))

            // Set new session values.
            currentStation = playEvent
        }
    }

    /**
     * Both logging branches need a current element; without one nothing is sent, but the state is
     * still reset below.
     */
    private fun stopSession(stopEvent: StopEvent?) {
        // If there is an active session, handle following scenarios.
        if (sessionActive != null) {
            when {
                // lastElement.second is only ever null or a StreamPlaybackElement, so here it is
                // the element being heard, and its start time makes the sent elapsed value the
                // time it was heard.
                stopEvent is RadioStopEvent && lastElement?.second != null -> {
                    // Handle end of current session.
                    logElement(
                        StopEventPlaybackElement(
                            lastElement!!.second!!.startTime,
                            stopEvent,
                            lastElement!!.second!!
                        )
                    )
                }

                // Stamped with the current time. logElement sends and records a stop only for a
                // RadioStopEvent with a stream element, so other stop events are not sent.
                stopEvent != null && lastElement?.second != null -> {
                    // Log StopEpisodeEvent just to show the session has ended.
                    logElement(
                        StopEventPlaybackElement(
                            System.nanoTime(),
                            stopEvent,
                            lastElement!!.second!!
                        )
                    )
                }
            }
        }

        // Reset variables,
        sessionActive = null
        // Runs whether or not a session was open; currentMediaItem is kept, so a later
        // StartSession still sees the last item.
        sessionEvents.clear()
        lastElement = null
        currentStation = null
    }

    /**
     * Every update replaces lastElement, but the previous element is logged only while a radio
     * session plays the station's own media item.
     */
    private fun onMetadataUpdate(metadata: StreamMetadata) {
        // The local copy lets currentStation smart-cast to RadioPlayEvent below.
        val currentStation = currentStation
        // Each printed true marks a reason the comparison below is skipped.
        Timber.tag("NewLoggingTest").i("MetadataUpdate: ${sessionActive == null}" +
                " : ${currentStation !is RadioPlayEvent}" +
                " : ${"radio-${currentStation?.id}" != currentMediaItem?.mediaId}")
        // A new element starts timing now, unless the same element continues, in which case its
        // old start is kept.
        var elementStartTime = System.nanoTime()
        // Example: a station with id 7 matches only while the current media item's mediaId is
        // "radio-7".
        if (sessionActive != null
            && currentStation is RadioPlayEvent && "radio-${currentStation.id}" == currentMediaItem?.mediaId
        ) {

            // Log the last element when the copyCode changes, or, without a copyCode, when the title changes.
            val currentSnapShot = lastElement?.second

            // Null when there is no current element or it carries neither program nor commercial
            // metadata, since let passes null through and the when sends it to else.
            val currentCopyCode =
                (currentSnapShot as? StreamPlaybackElement)?.streamMetadata.let { streamMetadata ->
                    when (streamMetadata) {
                        is ProgramStreamMetadata -> streamMetadata.copyCode
                        is CommercialStreamMetadata -> streamMetadata.copyCode
                        else -> null
                    }
                }

            val newCopyCode = when (metadata) {
                is ProgramStreamMetadata -> metadata.copyCode
                is CommercialStreamMetadata -> metadata.copyCode
                else -> null
            }
            // Example: copy code "A" followed by "B" logs the old element, while "A" followed by
            // "A" continues it even if the title changed.
            val isDifferentProgramCopyCode = newCopyCode != currentCopyCode

            // Applies only to updates without a copy code: two music items titled X then Y log X,
            // while X then X continues it.
            val isDifferentCommercial =
                (newCopyCode == null && currentSnapShot is StreamPlaybackElement && currentSnapShot.streamMetadata.title != metadata.title)

            if (isDifferentProgramCopyCode || isDifferentCommercial) {
                // Log last element
                lastElement?.second?.let { snapshot ->
                    logElement(snapshot)
                }
            } else if (currentSnapShot is StreamPlaybackElement) {
                // The same element continues, so it keeps its start time.
                elementStartTime = currentSnapShot.startTime
            }
        }

        // currentMediaItem may be null, giving a null first in the pair; the new metadata replaces
        // the old even when the start time is carried over.
        currentMediaItem.let {
            lastElement = it to StreamPlaybackElement(elementStartTime, metadata)
        }
    }

    /**
     * Without an open session and a play event, only the media item is recorded; a later
     * StartSession reads the FromGui extra from it.
     */
    private suspend fun setMediaItem(mediaItem: MediaItem, playEvent: RadioPlayEvent?) {
        if (sessionActive != null) {
            playEvent?.let {
                // Check if session were started due to channel selection by user in gui.
                if (mediaItem.mediaMetadata.extras?.containsKey("FromGui") == true) {
                    // Same lookup as in startSession, waiting up to 30 s, here filling the
                    // incoming channel before switchStation puts it into the switch and play
                    // events.
                    val channel = it.channels[0] as BaseLoggingChannel

                    val channelMetadata = channelMetadataRepository
                        .getChannelsFlowById(channel.id)
                        .timeout(30.seconds)
                        .catch { throwable ->
                            val isTimeout = throwable is TimeoutCancellationException
                        }
                        .firstOrNull()

                    channel.metadataElement = channelMetadata.transformToStreamMetadata()
                }
                // Runs before lastElement is reset below, so the element heard on the outgoing
                // station is still passed to the switch.
                switchStation(it, lastElement?.second)
            }
        }
        // Clearing the element means the first metadata update for the new item logs nothing and
        // starts timing from that update.
        currentMediaItem = mediaItem
        lastElement = currentMediaItem to null


    }

    /**
     * Example: an element that started 2.5 s ago gets elapsed 2500 on its own metadata object,
     * which the volume event's first channel then shares.
     */
    private fun volumeUpdate(volumeEvent: VolumeEvent) {
        // Update last element metadata with current elapsed time.
        (lastElement?.second as? StreamPlaybackElement)?.let {
            val elapsed = (System.nanoTime() - it.startTime) / 1_000_000
            it.streamMetadata.elapsed = elapsed
            (volumeEvent.channels[0] as BaseLoggingChannel).metadataElement = it.streamMetadata
        }

        // Set even with no open session, in which case the event goes out with a null session id.
        volumeEvent.sessionId = sessionActive

        // Volume elements are sent but not added to sessionEvents.
        logElement(VolumeEventPlaybackElement(System.nanoTime(), volumeEvent))
    }

    /**
     * Elapsed is whole milliseconds, truncated: 1_999_999 ns since startTime gives 1. Each send
     * serializes with Gson, parses into a JSONObject and passes the string to KinesisHandler; an
     * exception is logged and the loop carries on.
     */
    private fun logElement(element: PlaybackElement) {
        // Calculate elapsed in milliseconds.
        val elapsed = (System.nanoTime() - element.startTime) / 1_000_000

        // A plain PlaybackElement, or any subclass without a branch, matches nothing and is
        // dropped.
        when (element) {
            is StreamPlaybackElement -> {

                // Update stream metadata with current elapsed time and send a heared event to log.
                element.streamMetadata.elapsed = elapsed
                Timber.tag("NewLoggingTest").i("heardElement: $elapsed, ${element.streamMetadata.title}")
                val currentStation = currentStation
                // A heard event is sent only for radio stations, but the element is still added to
                // sessionEvents for episodes.
                if(currentStation is RadioPlayEvent) {
                    val heardEvent = HearedElementEvent(channels = currentStation.channels).apply {
                        sessionId = sessionActive
                        channels[0].metadataElement = element.streamMetadata
                    }
                    try {
                        // JSONObject throws if the Gson output is not a JSON object, and the catch
                        // logs that.
                        val jsonObject = JSONObject(gson.toJson(heardEvent))
                        kinesisHandler.send(jsonObject.toString())
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }

                // Add to session events.
                sessionEvents.add(element)
            }
            is StopEventPlaybackElement -> when {
                // Any other stop combination is neither sent nor added to sessionEvents.
                element.stopEvent is RadioStopEvent && element.playbackElement is StreamPlaybackElement -> {
                    // Update stream metadata in stop event with current elapsed time. And send event.
                    val streamElement = element.playbackElement
                    // Measured from the element's start, so this is how long it was heard before
                    // the stop.
                    streamElement.streamMetadata.elapsed = elapsed
                    ((element.stopEvent as RadioStopEvent).channels[0] as BaseLoggingChannel).metadataElement = streamElement.streamMetadata
                    (element.stopEvent as RadioStopEvent).sessionId = sessionActive

                    try {
                        val stopObject = gson.toJson(element.stopEvent)
                        val jsonObject = JSONObject(stopObject)
                        kinesisHandler.send(jsonObject.toString())
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                    Timber.tag("NewLoggingTest").i("StopSession: ${((element.stopEvent as RadioStopEvent).channels[0] as BaseLoggingChannel).metadataElement?.elapsed}")
                    // Add to session events.
                    sessionEvents.add(
                        StopEventPlaybackElement(
                            element.startTime,
                            (element.stopEvent as StopEvent?)!!,
                            streamElement
                        )
                    )
                }

                else -> {
                    // Do nothing.
                }
            }
            is PlayEventPlaybackElement -> {
                // Sent as serialized, with the session id already set by the caller.
                try {
                    val gPlayObject = gson.toJson(element.playEvent)
                    val jsonObject = JSONObject(gPlayObject)
                    kinesisHandler.send(jsonObject.toString())
                } catch (e: Exception) {
                    Timber.e(e)
                }

                // Add to session events.
                sessionEvents.add(element)
            }
            is SwitchEventPlaybackElement -> {
                // Update stream metadata in switch event with current elapsed time. And send event.
                element.switchEvent.channels.firstOrNull()?.metadataElement?.elapsed = elapsed


                try {
                    val sGPlayObject = gson.toJson(element.switchEvent)
                    val jsonObject = JSONObject(sGPlayObject)
                    kinesisHandler.send(jsonObject.toString())
                } catch (e: Exception) {
                    Timber.e(e)
                }

                Timber.tag("NewLoggingTest").i("SwitchSession: ${element.switchEvent.channels.firstOrNull()?.metadataElement?.elapsed}")
                // Add to session events.
                sessionEvents.add(element)
            }
            is VolumeEventPlaybackElement -> {
                try {
                    val vGPlayObject = gson.toJson(element.volumeEvent)
                    val jsonObject = JSONObject(vGPlayObject)
                    kinesisHandler.send(jsonObject.toString())
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    }
}
