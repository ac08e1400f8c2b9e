/*
 * Drives a heart-animation overlay for one channel. It holds the list of hearts on screen, the
 * user's like or dislike for the current song, and an engagement level that sets how often hearts
 * from other listeners appear. Construction starts collectors on viewModelScope: a remote-config
 * flag adds or removes the engagement listener, channel metadata keeps the meta content id
 * current, stored song engagement sets the liked state, and each level change restarts a timed
 * emission loop. Hearts are requested through two channels and only appear after
 * setBoxSizeAndDensity has supplied a size and density. filterHearts advances and prunes the list
 * on each call, and setLikedState records a debounced vote plus a logging event.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldalio.radio.core.database.app.AppRepository
import com.veldalio.radio.core.models.classes.FirebaseEngagementLevel
import com.veldalio.radio.core.models.classes.engagement.SongEngagementModel
import com.veldalio.radio.core.models.enums.EngagementListenerStatus
import com.veldalio.radio.core.models.interfaces.other.EngagementListener
import com.veldalio.radio.core.repositories.ChannelMetadataRepository
import com.veldalio.radio.core.repositories.EngagementRepository
import com.veldalio.radio.core.repositories.FirebaseRepository
import com.veldalio.radio.core.repositories.RemoteConfigRepository
import com.veldalio.radio.core.sealed.engagement.player.Success
import com.veldalio.radio.logging.engagement.UserEngagementValue
import com.veldalio.radio.logging.proxy.LoggerProxy
import com.veldalio.radio.player.song.SongEngagementRepository
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import timber.log.Timber

class HeartEmitterViewModel(
    private val channelId: Int,
    private val engagementRepository: EngagementRepository,
    private val appRepository: AppRepository,
    private val loggerProxy: LoggerProxy,
    private val remoteConfigRepository: RemoteConfigRepository,
    private val realTimeDatabaseRepository: ChannelMetadataRepository,
    private val songEngagementRepository: SongEngagementRepository,
    private val firebaseRepository: FirebaseRepository,
) : ViewModel() {

    private val _hearts = MutableStateFlow<List<Heart>>(emptyList())
    val hearts: StateFlow<List<Heart>> = _hearts

    private val _liked = MutableStateFlow(HeartState.NEUTRAL)
    val liked: StateFlow<HeartState> = _liked

    private val _metaContentId = MutableStateFlow(0)
    val metaContentId: StateFlow<Int> = _metaContentId

    private val _currentMusicIdStatus = MutableStateFlow(SongEngagementModel(null,null))
    val currentMusicIdStatus: StateFlow<SongEngagementModel> = _currentMusicIdStatus

    private val _onEnabledHeartEmitter = MutableStateFlow(true)
    val onEnabledHeartEmitter: StateFlow<Boolean> = _onEnabledHeartEmitter

    private val _engagementEvents = MutableStateFlow(FirebaseEngagementLevel(channelId,0))
    private val _isHeartEmitterEnabled = MutableStateFlow(true)
    val isHeartEmitterEnabled: StateFlow<Boolean> = _isHeartEmitterEnabled

    val engagementEvents: StateFlow<FirebaseEngagementLevel> = _engagementEvents

    /**
     * Pending vote writes keyed by musicId, so a new tap cancels only the write for the same song;
     * it is touched both from the caller's thread and from IO coroutines.
     */
    private val likeDebounceJobs = ConcurrentHashMap<String, Job>()
    /**
     * Both queues are rendezvous channels, so trySend succeeds only while the consumer is
     * suspended waiting, and a heart sent while the consumer is busy is dropped.
     */
    private val internalEmitHeartQueue: Channel<Heart> = Channel()
    private val externalEmitHeartQueue: Channel<Heart> = Channel()

    // screen size
    private val maxHeight = MutableStateFlow<Float?>(null)
    private val maxWidth = MutableStateFlow<Float?>(null)
    private val density = MutableStateFlow<Density?>(null)

    // type channel
    private val type = MutableStateFlow<String?>(null)

    /**
     * Written by the engagement collector and read by the emission loop and by
     * emitNewExternalHeart to scale their timing.
     */
    private var level: Int = 0

    /**
     * ADD and CHANGE store the incoming level, while REMOVE resets it to level 0, which makes the
     * collector below cancel the emission loop.
     */
    private val engagementListener = EngagementListener { status, engagement ->
        when (status) {
            EngagementListenerStatus.ADD -> {
                _engagementEvents.value = engagement
            }

            EngagementListenerStatus.REMOVE -> {
                Timber.i("engagementEventsTip: Removed $engagement, ${engagementEvents.value}")
                _engagementEvents.value = FirebaseEngagementLevel(channelId, 0)
            }

            EngagementListenerStatus.CHANGE -> {
                Timber.i("engagementEventsTip: Changed $engagement, ${engagementEvents.value}")
                _engagementEvents.value = engagement
            }
        }
        Timber.i("engagementEventsTip${engagementEvents.value}")

    }

    private var engagementJob: Job? = null

    init {

            // Checked once at construction, when _metaContentId is still 0; the metadata collector
            // below passes the real id to the repository later.
            if (remoteConfigRepository.getBoolean("android_enableEngagement")) {
                engagementRepository.addEngagementListener(channelId, engagementListener, _metaContentId.value)
                _onEnabledHeartEmitter.value = true
            } else {
                _onEnabledHeartEmitter.value = false
            }

        viewModelScope.launch(Dispatchers.IO) {

            remoteConfigRepository.onUpdate().collect { updateEvent ->

                if (updateEvent.first.updatedKeys.contains("android_enableEngagement")) {
                    // The updated config is activated before the flag is read, so getBoolean
                    // returns the new value rather than the previously active one.
                    updateEvent.second.activate().addOnCompleteListener {
                        val featureFlagValue = updateEvent.second.getBoolean("android_enableEngagement")
                        when (featureFlagValue) {
                            true -> {
                                engagementRepository.addEngagementListener(
                                    channelId,
                                    engagementListener,
                                    _metaContentId.value
                                )
                                _onEnabledHeartEmitter.value = true
                            }

                            false -> {
                                engagementRepository.removeEngagementListener(channelId, engagementListener)
                                _onEnabledHeartEmitter.value = false
                            }
                        }
                    }
                }
            }

        }


        viewModelScope.launch(Dispatchers.IO) {
            realTimeDatabaseRepository.getChannelsFlowById(channelId).collect { channelMetaEntity ->
                channelMetaEntity?.let { _metaContentId.value = it.metaContentId }
                // The repository gets the new id together with the listener, so an existing
                // registration follows the channel's current content.
                channelMetaEntity?.let { engagementRepository.updateMetaContentId(it.metaContentId, engagementListener) }
            }
        }

        viewModelScope.launch (Dispatchers.IO) {

            songEngagementRepository.getMusicMetadataFromDatabase(channelId).collect { engagementStatusResource ->
                when(engagementStatusResource) {
                    is Success -> {

                        _currentMusicIdStatus.value = engagementStatusResource.engagement

                        // Stored values map as null or 0 to NEUTRAL, 1 to LIKED and anything else,
                        // such as the -1 that setLikedState writes, to DISLIKE.
                        when (engagementStatusResource.engagement.value) {
                            null, 0 ->  {
                                _liked.value = HeartState.NEUTRAL
                            }
                            1 -> {
                                _liked.value = HeartState.LIKED
                            }
                            else ->  {
                                _liked.value = HeartState.DISLIKE
                            }
                        }
                    }
                    else -> {}
                }
            }
        }


        viewModelScope.launch(Dispatchers.IO) {

            engagementEvents.collect { event ->

                level = event.level ?: 0
                // Any running loop is cancelled first, so at most one loop started by this
                // collector runs at a time.
                engagementJob?.cancel()

                engagementJob = if ((event.level ?: 0) != 0) {
                    launch {
                        // The loop re-reads the shared level, so a later event changes its pace.
                        // Level 4 waits 1000/4 = 250 ms between hearts, level 1 waits 1000 ms, and
                        // zero or negative levels are raised to 1 by max.
                        while (level != 0) {
                            // Hearts are only emitted while setType has set the type to "music";
                            // otherwise the loop just keeps waiting.
                            when (type.value) {
                                "music" -> {
                                    emitExternalHeart()
                                }
                            }
                            val delay = max(1, level)
                            when (delay != 0) {
                                true -> delay(1000L / delay)
                                else -> delay(1000L)
                            }
                        }

                    }
                } else {
                    null
                }
            }

        }

        // listen for Heart to emit
        viewModelScope.launch(Dispatchers.IO) {

            // Each queued item only acts as a trigger; its contents are ignored, and the real
            // heart is built from the latest stored size and density. Until all three are set,
            // triggers are discarded.
            internalEmitHeartQueue.consumeEach {
                val maxHeight = maxHeight.value
                val maxWidth = maxWidth.value
                val density = density.value


                if (maxHeight != null && maxWidth != null && density != null) {
                    emitNewInternalHeart(maxHeight, maxWidth, density)
                }
            }
        }

        viewModelScope.launch(Dispatchers.IO) {

            externalEmitHeartQueue.consumeEach {
                // Each external heart gets its own child coroutine, so the short delay in
                // emitNewExternalHeart does not hold up the queue.
                launch {
                    val maxHeight = maxHeight.value
                    val maxWidth = maxWidth.value
                    val density = density.value


                    // The enabled flag is read as each heart is consumed, so disabling the emitter
                    // stops new external hearts but leaves those already on screen.
                    if (maxHeight != null && maxWidth != null && density != null && _isHeartEmitterEnabled.value) {


                        emitNewExternalHeart(maxHeight, maxWidth, density)
                    }
                }

            }

        }
    }


    override fun onCleared() {
        super.onCleared()
        // Pairs with the addEngagementListener calls in init so the repository does not keep this
        // listener after the view model is gone.
        engagementRepository.removeEngagementListener(channelId, engagementListener)
    }

    fun filterHearts() {

        // HeartFilter.calculateHeartStep produces each heart's next state, and a heart is kept
        // only while its y is greater than minus its size.
        _hearts.update { list ->
            list
                .map { HeartFilter.calculateHeartStep(it) }
                .filter { it.y > -it.size }
        }
    }

    private suspend fun emitNewInternalHeart(maxHeight: Float, maxWidth: Float, density: Density) {


        // Calculate centered x position based on button's center
        val originY = maxHeight * density.density
        // 30.dp.value is the raw number 30, so with density 2, maxHeight 400 and maxWidth 300 this
        // gives heartSize 60, originY 800 and originX 300 - 30 = 270.
        val heartSize = 30.dp.value * density.density
        val originX = maxWidth * density.density / 2 - heartSize / 2

        // Continuing that example, the heart spawns at y = 800 - 120 - 15 = 665 and gets size 800
        // * 0.25 = 200.
        val heartSpawnY = originY - 2 * heartSize - heartSize / 4
        val heartSpawnX = originX

        val size = originY * 0.25f
        val color = Color.Red


        val heart = Heart(
            x = heartSpawnX,
            y = heartSpawnY,
            maxHeight = maxHeight,
            size = size,
            speed = 30f,
            color = color
        )


        _hearts.update { it + heart }

    }

    private suspend fun emitNewExternalHeart(maxHeight: Float, maxWidth: Float, density: Density) {


        // Calculate centered x position based on button's center
        val originY = maxHeight * density.density
        val heartSize = 30.dp.value * density.density
        // Compared with internal hearts, the origin is shifted by a third rather than half of
        // heartSize, and jitter is added below so simultaneous hearts do not overlap.
        val originX = maxWidth * density.density / 2 - heartSize / 3

        // Random.nextDouble(0.0, 20.0) and Random.nextInt(0, 20) both exclude their upper bound,
        // so the offset is at most just under 20 pixels on each axis.
        val heartSpawnY = originY - 20.dp.value * density.density - Random.nextDouble(0.0, 20.0).toFloat()
        val heartSpawnX = originX + Random.nextInt(0,20)

        val size = originY * 0.25f
        val color = Color.Red.copy(alpha = 0.8f)

        val heart = Heart(
            x = heartSpawnX,
            y = heartSpawnY,
            maxHeight = maxHeight,
            size = size,
            speed = 20f,
            delay = 1f,
            owner = HeartOwner.EXTERNAL,
            color = color
        )

        // heart.delay is 1f, so the wait is 1 ms when level is 0 or 1 and 0 ms for any higher
        // level, because of integer division.
        delay(heart.delay.toLong() / (if (level == 0) 1 else level))
        _hearts.update { it + heart }




    }


    fun setLikedState(state: HeartState, musicId: String, doSendEngagement: Boolean = true) {


        // The state changes at once for the UI; only the remote write is debounced.
        _liked.value = state
        // cancel the pending write for this song
        likeDebounceJobs[musicId]?.cancel()

        val job = viewModelScope.launch(Dispatchers.IO) {
            // For taps at 0 ms and 100 ms on the same song, the first job is cancelled during this
            // delay, so only the second writes, at about 400 ms.
            delay(300)
            val value = when (state) {
                HeartState.LIKED -> 1
                HeartState.DISLIKE -> -1
                HeartState.NEUTRAL -> 0
            }
            firebaseRepository.writeSongEngagement(musicId, value)

            // remove job for this song
            likeDebounceJobs.remove(musicId, coroutineContext.job)
        }


        // keep the job for this song
        likeDebounceJobs[musicId] = job



        if (state == HeartState.LIKED) {
            // Only a like triggers a local heart; DISLIKE and NEUTRAL change the state without any
            // animation.
            emitInternalShouldEmitHeart()
        }

        // doSendEngagement lets a caller update the state and remote value without sending a
        // logging event; the channel lookup and the metaContentId read run when the event is sent.
        if (doSendEngagement) {
            when (state) {
                HeartState.LIKED -> {

                    viewModelScope.launch(Dispatchers.IO) {
                        loggerProxy.sendEngagement(
                            doLike = UserEngagementValue.Like,
                            channel = appRepository.getChannelsOnce().find { it.id == channelId },
                            metaContentId = metaContentId.value
                        )
                    }


                }
                HeartState.DISLIKE -> {

                    viewModelScope.launch(Dispatchers.IO) {


                            loggerProxy.sendEngagement(
                                UserEngagementValue.Dislike,
                                appRepository.getChannelsOnce().find { it.id == channelId },
                                metaContentId.value
                            )
                    }

                }
                HeartState.NEUTRAL -> {

                    viewModelScope.launch(Dispatchers.IO) {
                        loggerProxy.sendEngagement(
                            doLike = UserEngagementValue.Neutral,
                            channel = appRepository.getChannelsOnce().find { it.id == channelId },
                            metaContentId = metaContentId.value
                        )
                    }


                }
            }
        }
    }

    /**
     * Must be called before any heart can appear, since both queue consumers discard triggers
     * while any of these values is null.
     */
    fun setBoxSizeAndDensity(maxHeight: Float, maxWidth: Float, density: Density) {
        this.maxWidth.value = maxWidth
        this.maxHeight.value = maxHeight
        this.density.value = density

    }

    private fun emitInternalShouldEmitHeart() {

            viewModelScope.launch(Dispatchers.IO) {
                val heart = Heart(0f, 0f, 0f, owner = HeartOwner.INTERNAL)
                internalEmitHeartQueue.trySend(heart)
            }

    }

    private fun emitExternalHeart() {

            viewModelScope.launch(Dispatchers.IO) {
                val heart = Heart(0f, 0f, 0f, owner = HeartOwner.EXTERNAL)
                val currentHearts = _hearts.value.filter {it.owner == HeartOwner.EXTERNAL}
                // A trigger is queued only while 20 or fewer external hearts are on screen, which
                // bounds how many pile up at high levels.
                if (currentHearts.size <= 20) {
                    externalEmitHeartQueue.trySend(heart)
                }
            }

    }

    fun setType(type: String) {

        this.type.value = type

    }

    fun setHeartEmitterEnabled(enabled: Boolean) {

        viewModelScope.launch(Dispatchers.IO) {
            if (channelId == 5) Timber.i("setHeartEmitterEnabled p9: $enabled")


            // Consulted per heart by the external queue consumer; internal hearts from likes
            // ignore this flag.
            _isHeartEmitterEnabled.emit(enabled)


        }
    }

}
