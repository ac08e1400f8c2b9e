// Stand-in for com.google.firebase:firebase-database (DataSnapshot): an unchanging copy of the data at
// a location, as the tree was when the event was made.
package com.google.firebase.database

class DataSnapshot internal constructor(
    val ref: DatabaseReference,
    private val node: Any?,
    private val orderBy: List<String>?,
) {
    val key: String?
        get() = ref.key

    /** Map, List, Long, Double, String, Boolean, or null when there is no data. */
    val value: Any?
        get() = Nodes.toPlain(node)

    /** The data mapped to [valueType]: a plain type, or a class with a no-argument constructor. */
    fun <T> getValue(valueType: Class<T>): T? = ClassMapper.fromNode(node, valueType)

    fun exists(): Boolean = node != null

    fun child(path: String): DataSnapshot =
        DataSnapshot(ref.child(path), Nodes.childAt(node, Nodes.parsePath(path)), null)

    fun hasChild(path: String): Boolean = Nodes.childAt(node, Nodes.parsePath(path)) != null

    fun hasChildren(): Boolean = Nodes.children(node).isNotEmpty()

    val childrenCount: Long
        get() = Nodes.children(node).size.toLong()

    val children: Iterable<DataSnapshot>
        get() {
            val kids = Nodes.children(node)
            return Nodes.orderedKeys(kids, orderBy).map { DataSnapshot(ref.child(it), kids[it], null) }
        }

    override fun toString() = "DataSnapshot { key = $key, value = $value }"
}
