// Stand-in for com.google.firebase:firebase-database (internal): the in-memory tree, its seed, the
// listener registrations and event delivery on the Android main thread, and the backend rule that
// copies users/<uid>/podcastStoppedAt/<episode> into users/<uid>/podcastProgress/<episode> and,
// when the position is cleared, moves that progress to users/<uid>/podcastCompleted/<episode>.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class Repo {
    private enum class Kind { VALUE, SINGLE, CHILD }

    private class Registration(val query: Query, val listener: Any, val kind: Kind) {
        @Volatile var active = true
    }

    private val lock = Any()
    private var root: Any? = null
    private val registrations = ArrayList<Registration>()

    init {
        root = readSeed()
    }

    /** Drops every listener and puts the tree back to the seed file's content. */
    fun reset() = synchronized(lock) {
        // Marking each dropped registration inactive keeps the main thread from delivering events
        // that were already posted for it, because post checks active before it runs any action.
        registrations.forEach { it.active = false }
        registrations.clear()
        root = readSeed()
    }

    fun snapshot(query: Query): DataSnapshot = synchronized(lock) {
        DataSnapshot(query.ref, Nodes.childAt(root, query.path), query.orderBy)
    }

    // ---- listeners ----

    fun addValue(query: Query, listener: ValueEventListener, once: Boolean) = synchronized(lock) {
        val reg = Registration(query, listener, if (once) Kind.SINGLE else Kind.VALUE)
        registrations.add(reg)
        val snap = DataSnapshot(query.ref, Nodes.childAt(root, query.path), query.orderBy)
        post(reg) { listener.onDataChange(snap) }
    }

    fun addChild(query: Query, listener: ChildEventListener) = synchronized(lock) {
        val reg = Registration(query, listener, Kind.CHILD)
        registrations.add(reg)
        val kids = Nodes.children(Nodes.childAt(root, query.path))
        val order = Nodes.orderedKeys(kids, query.orderBy)
        val events = order.mapIndexed { i, key ->
            val snap = DataSnapshot(query.ref.child(key), kids[key], null)
            val prev = if (i == 0) null else order[i - 1]
            { listener.onChildAdded(snap, prev) }
        }
        post(reg, events)
    }

    fun remove(query: Query, listener: Any) = synchronized(lock) {
        registrations.removeAll { reg ->
            (reg.listener === listener && reg.query.path == query.path).also { if (it) reg.active = false }
        }
    }

    private fun post(reg: Registration, action: () -> Unit) = post(reg, listOf(action))

    private fun post(reg: Registration, actions: List<() -> Unit>) {
        if (actions.isEmpty()) return
        Handler(Looper.getMainLooper()).post {
            if (reg.kind == Kind.SINGLE) {
                if (!reg.active) return@post
                reg.active = false
                synchronized(lock) { registrations.remove(reg) }
            }
            for (action in actions) if (reg.kind == Kind.SINGLE || reg.active) action()
        }
    }

    // ---- writes ----

    fun write(path: List<String>, value: Any?) {
        val node = ClassMapper.toNode(value)
        synchronized(lock) {
            val old = root
            apply(path, node)
            // The client SDK never rewrites data on its own. Here the mirrored podcastProgress and
            // podcastCompleted writes happen under the same lock before setValue returns.
            // Listeners get them as separate events, posted right after those of the caller's own
            // write.
            mirrorStoppedAt(old, root, path)
        }
    }

    private fun apply(path: List<String>, node: Any?) {
        val old = root
        val new = Nodes.setAt(old, path, node)
        root = new
        for (reg in registrations.toList()) {
            if (reg.kind == Kind.SINGLE || !related(reg.query.path, path)) continue
            val before = Nodes.childAt(old, reg.query.path)
            val after = Nodes.childAt(new, reg.query.path)
            if (before == after) continue
            if (reg.kind == Kind.VALUE) {
                val snap = DataSnapshot(reg.query.ref, after, reg.query.orderBy)
                post(reg) { (reg.listener as ValueEventListener).onDataChange(snap) }
            } else {
                post(reg, childEvents(reg.query, reg.listener as ChildEventListener, before, after))
            }
        }
    }

    private fun related(a: List<String>, b: List<String>): Boolean {
        val n = minOf(a.size, b.size)
        return a.subList(0, n) == b.subList(0, n)
    }

    private fun childEvents(query: Query, l: ChildEventListener, before: Any?, after: Any?): List<() -> Unit> {
        val oldKids = Nodes.children(before)
        val newKids = Nodes.children(after)
        val oldOrder = Nodes.orderedKeys(oldKids, query.orderBy)
        val newOrder = Nodes.orderedKeys(newKids, query.orderBy)
        fun prev(order: List<String>, key: String) = order.indexOf(key).let { if (it > 0) order[it - 1] else null }
        fun snap(key: String, node: Any?) = DataSnapshot(query.ref.child(key), node, null)
        val events = ArrayList<() -> Unit>()
        for (k in oldOrder) if (k !in newKids) {
            val s = snap(k, oldKids[k]); events.add { l.onChildRemoved(s) }
        }
        for (k in newOrder) if (k !in oldKids) {
            val s = snap(k, newKids[k]); val p = prev(newOrder, k); events.add { l.onChildAdded(s, p) }
        }
        val changed = newOrder.filter { it in oldKids && oldKids[it] != newKids[it] }
        for (k in changed) if (prev(oldOrder, k) != prev(newOrder, k)) {
            val s = snap(k, newKids[k]); val p = prev(newOrder, k); events.add { l.onChildMoved(s, p) }
        }
        for (k in changed) {
            val s = snap(k, newKids[k]); val p = prev(newOrder, k); events.add { l.onChildChanged(s, p) }
        }
        return events
    }

    /**
     * The backend's rule: a position (ms) written to users/<uid>/podcastStoppedAt/<episode> becomes
     * users/<uid>/podcastProgress/<episode> = {progress, timestamp}; clearing it (the app does so when
     * an episode is heard to its end or marked as heard) moves the progress to podcastCompleted.
     */
    private fun mirrorStoppedAt(old: Any?, new: Any?, path: List<String>) {
        if (path.isNotEmpty() && path[0] != "users") return
        if (path.size > 2 && path[2] != "podcastStoppedAt") return
        // A write at the root, at users or at users/<uid> can change many entries at once. So
        // every uid and episode present before or after the write is compared, and any episode
        // whose position did not change is skipped.
        val uids = if (path.size >= 2) listOf(path[1])
        else (Nodes.children(Nodes.childAt(old, listOf("users"))).keys + Nodes.children(Nodes.childAt(new, listOf("users"))).keys).distinct()
        for (uid in uids) {
            val before = Nodes.children(Nodes.childAt(old, listOf("users", uid, "podcastStoppedAt")))
            val after = Nodes.children(Nodes.childAt(new, listOf("users", uid, "podcastStoppedAt")))
            for (episode in (before.keys + after.keys).distinct()) {
                val position = after[episode]
                if (position == before[episode]) continue
                val target = listOf("users", uid, "podcastProgress", episode)
                when (position) {
                    null -> {
                        Nodes.children(Nodes.childAt(root, target))["progress"]?.let { heard ->
                            apply(listOf("users", uid, "podcastCompleted", episode), Nodes.mapNode(listOf("progress" to heard, "timestamp" to utcNow())))
                        }
                        apply(target, null)
                    }
                    is Number -> apply(target, Nodes.mapNode(listOf("progress" to position.toLong(), "timestamp" to utcNow())))
                }
            }
        }
    }

    private fun utcNow(): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

    // ---- seed ----

    private fun readSeed(): Any? {
        val file = File(System.getProperty("stubs.rtdb.seed") ?: "stubs/data/rtdb-seed.json")
        if (!file.isFile) return null
        return file.reader(Charsets.UTF_8).use { fromJson(JsonParser.parseReader(it)) }
    }

    private fun fromJson(e: JsonElement): Any? = when {
        e.isJsonNull -> null
        e.isJsonObject -> Nodes.mapNode(e.asJsonObject.entrySet().map { it.key to fromJson(it.value) })
        e.isJsonArray -> Nodes.mapNode(e.asJsonArray.mapIndexed { i, v -> i.toString() to fromJson(v) })
        e.asJsonPrimitive.isBoolean -> e.asBoolean
        e.asJsonPrimitive.isNumber -> e.asString.toLongOrNull() ?: ClassMapper.toNode(e.asDouble)
        else -> e.asString
    }
}
