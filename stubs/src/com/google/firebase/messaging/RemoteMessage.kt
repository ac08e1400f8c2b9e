// Stand-in for RemoteMessage of Firebase Cloud Messaging (com.google.firebase:firebase-messaging,
// not on the class path). Like the SDK it wraps the message's Bundle: keys starting with "google."
// or "gcm." and "from", "message_type", "collapse_key" are envelope fields, all other string
// entries are the data map. A notification payload is present when "gcm.n.e" is "1", with its
// fields under "gcm.n.title" and "gcm.n.body". Build a data message with RemoteMessage.Builder, or
// pass such a Bundle to the constructor for a notification message.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(bundle: Bundle) {

    private val bundle = Bundle(bundle)

    val data: Map<String, String> by lazy {
        val map = LinkedHashMap<String, String>()
        for (key in this.bundle.keySet()) {
            val value = this.bundle.get(key)
            if (value is String && !isEnvelopeKey(key)) map[key] = value
        }
        map
    }

    val from: String? get() = bundle.getString("from")

    val to: String? get() = bundle.getString("google.to")

    val messageId: String? get() = bundle.getString("google.message_id") ?: bundle.getString("message_id")

    val messageType: String? get() = bundle.getString("message_type")

    val collapseKey: String? get() = bundle.getString("collapse_key")

    val sentTime: Long get() = bundle.getString("google.sent_time")?.toLongOrNull() ?: bundle.getLong("google.sent_time")

    val ttl: Int get() = bundle.getString("google.ttl")?.toIntOrNull() ?: bundle.getInt("google.ttl")

    val notification: Notification? by lazy {
        if (notificationField("e") == "1") Notification(notificationField("title"), notificationField("body")) else null
    }

    private fun notificationField(name: String): String? =
        bundle.getString("gcm.n.$name") ?: bundle.getString("gcm.notification.$name")

    class Notification internal constructor(val title: String?, val body: String?) {
        override fun toString() = "Notification(title=$title, body=$body)"
    }

    class Builder(to: String) {
        private val bundle = Bundle()
        private val data = LinkedHashMap<String, String>()

        init {
            require(to.isNotEmpty()) { "Invalid to: $to" }
            bundle.putString("google.to", to)
        }

        fun addData(key: String, value: String?) = apply { if (value == null) data.remove(key) else data[key] = value }

        fun setData(data: Map<String, String>) = apply { this.data.clear(); this.data.putAll(data) }

        fun clearData() = apply { data.clear() }

        fun setMessageId(messageId: String) = apply { bundle.putString("google.message_id", messageId) }

        fun setMessageType(messageType: String?) = apply { bundle.putString("message_type", messageType) }

        fun setCollapseKey(collapseKey: String?) = apply { bundle.putString("collapse_key", collapseKey) }

        fun setTtl(ttl: Int) = apply { bundle.putString("google.ttl", ttl.toString()) }

        fun build(): RemoteMessage {
            val all = Bundle(bundle)
            for ((key, value) in data) all.putString(key, value)
            return RemoteMessage(all)
        }
    }

    private companion object {
        fun isEnvelopeKey(key: String) =
            key.startsWith("google.") || key.startsWith("gcm.") ||
                key == "from" || key == "message_type" || key == "collapse_key"
    }
}
