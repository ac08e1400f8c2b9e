/*
 * Tracks per-channel engagement levels stored in Firebase Realtime Database under
 * "engagement/channel_<id>" and passes them to registered listeners. The public methods only send
 * events into a channel, and one coroutine started in init consumes those events. That coroutine
 * updates three shared maps: listener to channel, channel to attached child listener, and channel
 * to expected meta content id. A single ChildEventListener handles every channel. It keeps only
 * snapshots whose key equals the expected meta content id, reads their "level", replaces that
 * channel's entry in the state flow and calls the listeners mapped to that channel. A second init
 * coroutine collects the state flow and logs each matching level.
 */
package com.veldalio.radio.core.firebase.engagement

import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.veldalio.radio.core.models.classes.FirebaseEngagementLevel
import com.veldalio.radio.core.models.enums.EngagementListenerStatus
import com.veldalio.radio.core.models.interfaces.other.EngagementListener
import com.veldalio.radio.core.repositories.EngagementRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class EngagementRepositoryImpl(database: FirebaseDatabase) : EngagementRepository {
    /**
     * The Channel has default (rendezvous) capacity, so each send suspends until the init consumer
     * takes it. Each public call launches its own send coroutine on IO threads, so two calls made
     * back to back are not guaranteed to reach the consumer in call order.
     */
    private val events = Channel<EngagementListenerModel>()
    private val scope = CoroutineScope(Dispatchers.IO)
    val baseRef: DatabaseReference = database.getReference("engagement")
    /**
     * Maps a channel id to the only child key (as an integer) whose snapshots are accepted for
     * that channel; written by ADD and CHANGE events.
     */
    private var metaContentIds: MutableMap<Int, Int> = mutableMapOf()

    /**
     * Holds at most one entry per channel, because every update filters out the channel before
     * appending; the engagement property returns the current snapshot.
     */
    internal val _engagement = MutableStateFlow<List<FirebaseEngagementLevel>>(emptyList())
    override val engagement: List<FirebaseEngagementLevel>
        get() = _engagement.value


    /**
     * Each listener maps to one channel id; it is read from callback coroutines while the event
     * consumer writes it.
     */
    internal val listeners: MutableMap<EngagementListener, Int> = ConcurrentHashMap()
    /**
     * Records which channel references already have engagementChildEventListener attached, so each
     * channel is attached once and detached once.
     */
    private val childEventListeners: MutableMap<Int, ChildEventListener> = mutableMapOf()
    /**
     * The one instance is shared by all channels and finds its channel from the snapshot's parent
     * key.
     */
    private val engagementChildEventListener = object : ChildEventListener {
        override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
            // For a parent key "channel_42", split gives ["channel", "42"] and the channel id is
            // 42.
            val channelId =
                dataSnapshot.ref.parent?.key?.split("_")?.get(1)?.toIntOrNull()
            val engagement =
                dataSnapshot.value
            val expectedMetaContentId = channelId?.let { metaContentIds[it] }

            // When no meta content id is stored for the channel, the expected value is null, so
            // only a child whose key is not an integer passes this check.
            if (channelId != null && engagement != null && expectedMetaContentId == dataSnapshot.key?.toIntOrNull()) {
                try {
                    // The snapshot value is turned into text and parsed as JSON; a missing or
                    // non-integer "level" throws and the event is ignored.
                    val level = JSONObject(engagement.toString()).getInt("level")

                    scope.launch {
                        // The stored level is kept raw, while listeners below receive it capped at
                        // 10; for example, 14 is stored as 14 but delivered as 10.
                        _engagement.update { list ->
                            list.filter { it.channelId != channelId } + FirebaseEngagementLevel(channelId, level)
                        }
                        listeners.forEach { (listener, id) ->
                            if (channelId != null && id == channelId) {
                                listener.onEngagementChanged(
                                    EngagementListenerStatus.ADD,
                                    FirebaseEngagementLevel(channelId, level.coerceAtMost(10))
                                )
                            }
                        }
                    }

                } catch (e: Exception) {
                }

            }
        }

        override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
            // Get the ID of the channel from the parent key (channel_<id>)
            val channelId =
                dataSnapshot.ref.parent?.key?.split("_")?.get(1)?.toIntOrNull()
            // Get the value of the changed child
            val engagement = dataSnapshot.value

            // This uses the same filtering as onChildAdded, so a changed child under a stale meta
            // content id is ignored.
            val expectedMetaContentId = channelId?.let { metaContentIds[it] }

            if (channelId != null && engagement != null && expectedMetaContentId == dataSnapshot.key?.toIntOrNull()) {
                try {
                    val jsonObject = JSONObject(engagement.toString())
                    val level = jsonObject.getInt("level")

                    scope.launch {
                        _engagement.update { list ->
                            list.filter { it.channelId != channelId } + FirebaseEngagementLevel(
                                channelId,
                                level
                            )
                        }
                        listeners.forEach { (listener, id) ->
                            if (channelId != null && id == channelId) {
                                listener.onEngagementChanged(
                                    EngagementListenerStatus.CHANGE,
                                    FirebaseEngagementLevel(channelId, level.coerceAtMost(10))
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                }

            }


        }

        override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
            // Not using this
        }

        // A removal needs no key match: any removed child drops the channel's entry, and its
        // listeners get REMOVE with level 0.
        override fun onChildRemoved(dataSnapshot: DataSnapshot) {
            // Get the ID of the channel that was removed
            val channelId =
                dataSnapshot.ref.parent?.key?.split("_")?.get(1)?.toIntOrNull()

            // Respond to removed event
            if (channelId != null) {
                scope.launch {
                    _engagement.update { list -> list.filter { it.channelId != channelId } }
                    listeners.forEach { (listener, id) ->
                        if (channelId != null && id == channelId) {
                            listener.onEngagementChanged(
                                EngagementListenerStatus.REMOVE,
                                FirebaseEngagementLevel(channelId, 0)
                            )
                        }
                    }
                }
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // Not using this
        }
    }

    init {
        // All map changes from the public methods happen here, one event at a time.
        scope.launch {
            // Process the events sent to the channel one at a time; each event is consumed once
            events.consumeEach { event ->
                when (event.engagementListenerStatus) {
                    EngagementListenerStatus.ADD -> {
                        if (event.channelId != null) {
                            // A listener already present keeps its first channel, although the new
                            // channel is still attached and its meta content id still recorded.
                            if (!listeners.contains(event.listener)) {
                                listeners[event.listener] = event.channelId
                            }
                            if (!childEventListeners.containsKey(event.channelId)) {
                                childEventListeners[event.channelId] = engagementChildEventListener
                                baseRef.child("channel_${event.channelId}")
                                    .addChildEventListener(
                                        engagementChildEventListener
                                    )
                            }
                            // A later ADD for the same channel replaces the expected id for every
                            // listener of that channel.
                            if (event.metaContentId != null) {
                                metaContentIds[event.channelId] = event.metaContentId
                            }
                        }
                    }

                    // The listener is removed whatever channel id the event carries.
                    EngagementListenerStatus.REMOVE -> {
                        if (listeners.contains(event.listener)) {
                            listeners.remove(event.listener)
                        }
                        if (event.channelId != null && childEventListeners.containsKey(event.channelId)) {
                            // The database listener is detached only after the last listener
                            // mapped to this channel is gone; the channel's stored level and meta
                            // content id stay.
                            if (!listeners.containsValue(event.channelId)) {
                                childEventListeners.remove(event.channelId)
                                baseRef.child("channel_${event.channelId}")
                                    .removeEventListener(
                                        engagementChildEventListener
                                    )
                            }
                        }

                    }

                    // The event carries no channel id, so the channel is looked up from the
                    // listener's mapping; unknown listeners are ignored.
                    EngagementListenerStatus.CHANGE -> {
                        if (event.metaContentId != null && listeners.containsKey(event.listener)) {
                            listeners[event.listener]?.let {
                                metaContentIds[it] = event.metaContentId
                            }
                        }
                    }

                    else -> {
                        // We get an unknown emit
                    }
                }
            }
        }
        // collect never returns, so this coroutine runs for the life of the scope, logging one
        // line per matching level-listener pair on each new list.
        scope.launch {
            _engagement.collect { levels ->
                levels.forEach { level ->
                    listeners.forEach { (listener, channelId) ->
                        if (level.channelId != null && channelId == level.channelId) {
                            Log.i(
                                "ChannelId: $channelId",
                                "Level: ${level.level}, listener: $listener"
                            )
                        }
                    }

                }
            }
        }

    }


    /**
     * Returns at once; registration and attaching happen later in the init consumer.
     */
    override fun addEngagementListener(
        channelId: Int,
        listener: EngagementListener,
        metaContentId: Int
    ) {
        scope.launch {
            events.send(EngagementListenerModel(channelId, EngagementListenerStatus.ADD, listener, metaContentId))
        }
    }

    /**
     * The child listener stays attached until the consumer handles this event, so callbacks for
     * the channel may still arrive until then.
     */
    override fun removeEngagementListener(
        channelId: Int,
        listener: EngagementListener
    ) {
        scope.launch {
            events.send(
                EngagementListenerModel(
                    channelId, EngagementListenerStatus.REMOVE, listener, null
                )
            )
        }
    }

    /**
     * This affects every listener on the same channel, since expected ids are stored per channel
     * and not per listener.
     */
    override fun updateMetaContentId(
        metaContentId: Int,
        listener: EngagementListener
    ) {
        scope.launch {
            events.send(
                EngagementListenerModel(
                    null, EngagementListenerStatus.CHANGE, listener, metaContentId
                )
            )
        }
    }
}
