// Stand-in for com.google.firebase:firebase-database (Query, DatabaseReference): locations in the
// in-memory tree. Writes apply at once and return completed Tasks; listeners are called on the main thread.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

open class Query internal constructor(
    internal val repo: Repo,
    internal val path: List<String>,
    internal val orderBy: List<String>?,
) {
    val ref: DatabaseReference
        get() = this as? DatabaseReference ?: DatabaseReference(repo, path)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        repo.addValue(this, listener, once = false)
        return listener
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        repo.addValue(this, listener, once = true)
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        repo.addChild(this, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        repo.remove(this, listener)
    }

    fun removeEventListener(listener: ChildEventListener) {
        repo.remove(this, listener)
    }

    /** Children are reported in the order of the value at [path] in each child (then by key). */
    fun orderByChild(path: String): Query {
        if (orderBy != null) throw IllegalArgumentException("You can't combine multiple orderBy calls!")
        return Query(repo, this.path, Nodes.parsePath(path))
    }

    fun get(): Task<DataSnapshot> = Tasks.forResult(repo.snapshot(this))
}

class DatabaseReference internal constructor(repo: Repo, path: List<String>) : Query(repo, path, null) {
    val key: String?
        get() = path.lastOrNull()

    val parent: DatabaseReference?
        get() = if (path.isEmpty()) null else DatabaseReference(repo, path.dropLast(1))

    val root: DatabaseReference
        get() = DatabaseReference(repo, emptyList())

    fun child(pathString: String): DatabaseReference = DatabaseReference(repo, path + Nodes.parsePath(pathString))

    /** Replaces the data here; null deletes it. Objects are stored by their public getters and fields. */
    fun setValue(value: Any?): Task<Void> {
        repo.write(path, value)
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    override fun equals(other: Any?) = other is DatabaseReference && other.repo === repo && other.path == path

    override fun hashCode() = path.hashCode()

    override fun toString() = "/" + path.joinToString("/")
}
