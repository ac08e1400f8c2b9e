// Stand-in for FirebaseMessaging of Firebase Cloud Messaging (com.google.firebase:firebase-messaging,
// which needs Google Play services and Google's servers). Keeps a registration token and the set of
// subscribed topics in memory and answers with real play-services Tasks that are already complete.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64

class FirebaseMessaging private constructor() {

    private val lock = Any()
    private val subscribed = LinkedHashSet<String>()
    private var currentToken: String? = null
    private val random = SecureRandom()

    /** The registration token: made once, then the same until deleteToken (lives as long as the process). */
    val token: Task<String>
        get() = Tasks.forResult(synchronized(lock) { currentToken ?: newToken().also { currentToken = it } })

    fun deleteToken(): Task<Void> {
        synchronized(lock) { currentToken = null }
        return Tasks.forResult(null)
    }

    fun subscribeToTopic(topic: String): Task<Void> {
        val name = topicName(topic) ?: return Tasks.forException(invalidTopic(topic))
        synchronized(lock) { subscribed.add(name) }
        return Tasks.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void> {
        val name = topicName(topic) ?: return Tasks.forException(invalidTopic(topic))
        synchronized(lock) { subscribed.remove(name) }
        return Tasks.forResult(null)
    }

    // ---- test hooks (not in the SDK) ----

    /** The topics currently subscribed to, in the order they were first subscribed. */
    val topics: Set<String> get() = synchronized(lock) { LinkedHashSet(subscribed) }

    /** Forgets the token and all topics. */
    fun resetForTests() {
        synchronized(lock) { subscribed.clear(); currentToken = null }
    }

    // ---- helpers ----

    /** The topic without a "/topics/" prefix, or null when its name is not allowed. */
    private fun topicName(topic: String): String? =
        topic.removePrefix(TOPIC_PREFIX).takeIf { TOPIC.matches(it) }

    private fun invalidTopic(topic: String) = IllegalArgumentException(
        "Invalid topic name: $topic does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}."
    )

    /** Shaped like a real token: an installation id, a colon and a long registration part. */
    private fun newToken(): String {
        fun part(bytes: Int) = Base64.getUrlEncoder().withoutPadding()
            .encodeToString(ByteArray(bytes).also { random.nextBytes(it) })
        return "${part(16)}:APA91b${part(100)}"
    }

    companion object {
        private const val TOPIC_PREFIX = "/topics/"
        private val TOPIC = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
