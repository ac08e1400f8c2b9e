// Stand-in for com.google.firebase:firebase-database (internal): the tree's nodes, paths and orderings.
// A node is a String, Long, Double, Boolean or a TreeMap of non-null children (never empty); null is
// "no data". Nodes are never changed once made: a write copies the maps along its path.
package com.google.firebase.database

import java.util.TreeMap

internal typealias Children = TreeMap<String, Any>

internal object Nodes {
    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    val KEY_ORDER: Comparator<String> = Comparator { a, b ->
        val ia = intKey(a)
        val ib = intKey(b)
        when {
            ia != null && ib != null -> ia.compareTo(ib)
            ia != null -> -1
            ib != null -> 1
            else -> a.compareTo(b)
        }
    }

    fun intKey(key: String): Int? =
        if (key == "0" || Regex("-?[1-9][0-9]{0,9}").matches(key)) key.toIntOrNull() else null

    fun parsePath(path: String): List<String> {
        val segments = path.split('/').filter { it.isNotEmpty() }
        for (s in segments) {
            if (s.any { it in ".#$[]" || it.code < 32 || it.code == 127 }) {
                throw DatabaseException(
                    "Invalid Firebase Database path: $path. Firebase Database paths must not contain '.', '#', '$', '[', or ']'"
                )
            }
        }
        return segments
    }

    fun children(node: Any?): Children = (node as? Children) ?: EMPTY

    private val EMPTY = Children(KEY_ORDER)

    fun childAt(node: Any?, path: List<String>): Any? {
        var n = node
        for (segment in path) n = (n as? Children)?.get(segment) ?: return null
        return n
    }

    /** Returns a new tree with [value] at [path]; maps left empty by a delete disappear. */
    fun setAt(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val copy = Children(KEY_ORDER).apply { (node as? Children)?.let { putAll(it) } }
        val child = setAt(copy[path[0]], path.drop(1), value)
        if (child == null) copy.remove(path[0]) else copy[path[0]] = child
        return if (copy.isEmpty()) null else copy
    }

    /** Child keys in the order a query reports them: by key, or by the value at [orderBy] in each child. */
    fun orderedKeys(kids: Children, orderBy: List<String>?): List<String> {
        if (orderBy == null) return kids.keys.toList()
        return kids.keys.sortedWith { a, b ->
            val c = compareValues(childAt(kids[a], orderBy), childAt(kids[b], orderBy))
            if (c != 0) c else KEY_ORDER.compare(a, b)
        }
    }

    // null < false < true < numbers < strings < objects
    private fun rank(v: Any?) = when (v) {
        null -> 0
        false -> 1
        true -> 2
        is Number -> 3
        is String -> 4
        else -> 5
    }

    private fun compareValues(a: Any?, b: Any?): Int {
        val ra = rank(a)
        val rb = rank(b)
        if (ra != rb) return ra.compareTo(rb)
        return when {
            a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
            a is String && b is String -> a.compareTo(b)
            else -> 0
        }
    }

    /** The plain value the SDK hands out: Map, List (for array-like maps), Long, Double, String, Boolean. */
    fun toPlain(node: Any?): Any? {
        val kids = node as? Children ?: return node
        asList(kids)?.let { items -> return items.mapTo(ArrayList(items.size)) { toPlain(it) } }
        val map = HashMap<String, Any?>()
        for ((k, v) in kids) map[k] = toPlain(v)
        return map
    }

    /** The children as list elements (gaps as null) when all keys are indexes and the list is not too sparse. */
    fun asList(kids: Children): List<Any?>? {
        var maxIndex = -1
        for (k in kids.keys) {
            val i = intKey(k)
            if (i == null || i < 0) return null
            if (i > maxIndex) maxIndex = i
        }
        if (maxIndex >= 2 * kids.size) return null
        return (0..maxIndex).map { kids[it.toString()] }
    }

    fun mapNode(entries: Iterable<Pair<String, Any?>>): Any? {
        val kids = Children(KEY_ORDER)
        for ((k, v) in entries) if (v != null) kids[k] = v
        return if (kids.isEmpty()) null else kids
    }
}
