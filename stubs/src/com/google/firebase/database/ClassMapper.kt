// Stand-in for com.google.firebase:firebase-database (internal): converts the caller's objects to tree
// nodes (setValue) and nodes to the caller's classes (DataSnapshot.getValue(Class)), like the SDK's
// class mapper: public getters/fields out; a no-argument constructor plus setters or fields in.
package com.google.firebase.database

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

internal object ClassMapper {

    // ---- object -> node ----

    fun toNode(o: Any?): Any? = when (o) {
        null -> null
        is String, is Boolean -> o
        is Char -> o.toString()
        is Int, is Long, is Short, is Byte -> (o as Number).toLong()
        is Double, is Float -> {
            val d = (o as Number).toDouble()
            if (d == Math.floor(d) && !d.isInfinite() && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) d.toLong() else d
        }
        is Number -> throw DatabaseException("Numbers of type ${o.javaClass.simpleName} are not supported, please use an int, long, float or double")
        is Enum<*> -> o.name
        is Map<*, *> -> Nodes.mapNode(o.entries.map { (k, v) ->
            if (k !is String) throw DatabaseException("Maps with non-string keys are not supported")
            k to toNode(v)
        })
        is Collection<*> -> Nodes.mapNode(o.mapIndexed { i, v -> i.toString() to toNode(v) })
        is Array<*>, is IntArray, is LongArray, is DoubleArray, is BooleanArray ->
            throw DatabaseException("Serializing Arrays is not supported, please use Lists instead")
        is DataSnapshot, is Query -> throw DatabaseException("Can't serialize ${o.javaClass.simpleName}")
        else -> beanToNode(o)
    }

    private fun beanToNode(o: Any): Any? {
        val props = LinkedHashMap<String, Any?>()
        for (m in o.javaClass.methods) {
            val name = propertyOfGetter(m) ?: continue
            props[name] = toNode(invoke(m, o))
        }
        for (f in o.javaClass.fields) {
            if (Modifier.isStatic(f.modifiers) || Modifier.isTransient(f.modifiers)) continue
            props[f.name] = toNode(f.get(o))
        }
        return Nodes.mapNode(props.entries.map { it.key to it.value })
    }

    private fun propertyOfGetter(m: Method): String? {
        if (Modifier.isStatic(m.modifiers) || m.parameterCount != 0 || m.isBridge || m.isSynthetic) return null
        if (m.returnType == Void.TYPE || m.declaringClass == Any::class.java || '-' in m.name) return null
        val prefix = when {
            m.name.startsWith("get") && m.name.length > 3 -> "get"
            m.name.startsWith("is") && m.name.length > 2 -> "is"
            else -> return null
        }
        val chars = m.name.substring(prefix.length).toCharArray()
        var i = 0
        while (i < chars.size && chars[i].isUpperCase()) { chars[i] = chars[i].lowercaseChar(); i++ }
        return String(chars)
    }

    private fun invoke(m: Method, target: Any, vararg args: Any?): Any? = try {
        m.invoke(target, *args)
    } catch (e: InvocationTargetException) {
        throw DatabaseException("Error calling ${m.name} on ${target.javaClass.name}", e.targetException)
    }

    // ---- node -> object ----

    fun <T> fromNode(node: Any?, cls: Class<T>): T? {
        @Suppress("UNCHECKED_CAST")
        return convert(node, cls) as T?
    }

    private fun convert(node: Any?, type: Type): Any? {
        if (node == null) return null
        return when (type) {
            is Class<*> -> convertToClass(node, type)
            is ParameterizedType -> {
                val raw = type.rawType as Class<*>
                val args = type.actualTypeArguments
                when {
                    Map::class.java.isAssignableFrom(raw) -> {
                        val kids = node as? Children ?: fail(node, raw)
                        HashMap<String, Any?>().apply { for ((k, v) in kids) put(k, convert(v, args[1])) }
                    }
                    Collection::class.java.isAssignableFrom(raw) -> {
                        val elements = (node as? Children)?.let { Nodes.asList(it) } ?: fail(node, raw)
                        val items = elements.map { convert(it, args[0]) }
                        if (Set::class.java.isAssignableFrom(raw)) LinkedHashSet(items) else ArrayList(items)
                    }
                    else -> convertToClass(node, raw)
                }
            }
            is WildcardType -> convert(node, type.upperBounds.firstOrNull() ?: Any::class.java)
            else -> Nodes.toPlain(node)
        }
    }

    private fun convertToClass(node: Any, cls: Class<*>): Any? {
        val boxed = box(cls)
        return when {
            boxed == Any::class.java -> Nodes.toPlain(node)
            boxed == String::class.java -> node as? String ?: fail(node, cls)
            boxed == java.lang.Boolean::class.java -> node as? Boolean ?: fail(node, cls)
            boxed == java.lang.Integer::class.java -> number(node, cls, Int.MIN_VALUE.toDouble(), Int.MAX_VALUE.toDouble()).toInt()
            boxed == java.lang.Long::class.java -> number(node, cls, Long.MIN_VALUE.toDouble(), Long.MAX_VALUE.toDouble()).let { if (it is Long) it else it.toLong() }
            boxed == java.lang.Double::class.java -> number(node, cls).toDouble()
            boxed == java.lang.Float::class.java -> number(node, cls).toFloat()
            boxed == java.lang.Short::class.java -> number(node, cls, Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble()).toShort()
            boxed == java.lang.Byte::class.java -> number(node, cls, Byte.MIN_VALUE.toDouble(), Byte.MAX_VALUE.toDouble()).toByte()
            boxed == Number::class.java -> node as? Number ?: fail(node, cls)
            cls.isEnum -> {
                val name = node as? String ?: fail(node, cls)
                cls.enumConstants.firstOrNull { (it as Enum<*>).name == name }
                    ?: throw DatabaseException("Could not find enum value of ${cls.name} for value \"$name\"")
            }
            Map::class.java.isAssignableFrom(cls) -> (Nodes.toPlain(node) as? Map<*, *>)?.let { HashMap(it) } ?: fail(node, cls)
            Collection::class.java.isAssignableFrom(cls) -> Nodes.toPlain(node) as? List<*> ?: fail(node, cls)
            cls.isArray -> throw DatabaseException("Converting to Arrays is not supported, please use Lists instead")
            else -> toBean(node as? Children ?: fail(node, cls), cls)
        }
    }

    private fun number(node: Any, cls: Class<*>, min: Double = -Double.MAX_VALUE, max: Double = Double.MAX_VALUE): Number {
        val n = node as? Number ?: fail(node, cls)
        if (n is Double && (n < min || n > max)) {
            throw DatabaseException("Numeric value out of ${cls.simpleName} range: $n")
        }
        if (n is Long && (n.toDouble() < min || n.toDouble() > max)) {
            throw DatabaseException("Numeric value out of ${cls.simpleName} range: $n")
        }
        return n
    }

    private fun fail(node: Any, cls: Class<*>): Nothing {
        val plainTypes = setOf(String::class.java, java.lang.Boolean::class.java, java.lang.Integer::class.java,
            java.lang.Long::class.java, java.lang.Double::class.java, java.lang.Float::class.java)
        val from = if (node is java.util.TreeMap<*, *>) "java.util.Map" else node.javaClass.name
        throw DatabaseException(
            if (box(cls) in plainTypes) "Failed to convert value of type $from to ${box(cls).simpleName}"
            else "Can't convert object of type $from to type ${cls.name}"
        )
    }

    private fun box(cls: Class<*>): Class<*> = if (cls.isPrimitive) (cls.kotlin.javaObjectType) else cls

    /**
     * A class with type parameters is filled here as a raw bean, whereas the SDK's getValue(Class)
     * refuses such a class and asks for a GenericTypeIndicator.
     */
    private fun toBean(kids: Children, cls: Class<*>): Any {
        val ctor = cls.declaredConstructors.firstOrNull { it.parameterCount == 0 }
            ?: throw DatabaseException(
                "Class ${cls.name} does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped."
            )
        ctor.isAccessible = true
        val bean = try {
            ctor.newInstance()
        } catch (e: InvocationTargetException) {
            throw DatabaseException("Could not create ${cls.name}", e.targetException)
        }
        for ((key, value) in kids) {
            val setterName = "set" + key.replaceFirstChar { it.uppercaseChar() }
            val setter = cls.methods.firstOrNull {
                it.name == setterName && it.parameterCount == 1 && !Modifier.isStatic(it.modifiers) && !it.isBridge
            }
            if (setter != null) {
                val converted = convert(value, setter.genericParameterTypes[0])
                if (converted != null || !setter.parameterTypes[0].isPrimitive) invoke(setter, bean, converted)
                continue
            }
            // A key with no matching setter or field is dropped silently, whereas the SDK logs a
            // warning for it and throws when the class carries @ThrowOnExtraProperties, which this
            // stub ignores.
            val field = findField(cls, key) ?: findField(cls, "is" + key.replaceFirstChar { it.uppercaseChar() }) ?: continue
            val converted = convert(value, field.genericType)
            if (converted != null || !field.type.isPrimitive) field.set(bean, converted)
        }
        return bean
    }

    private fun findField(cls: Class<*>, name: String): Field? {
        var c: Class<*>? = cls
        while (c != null && c != Any::class.java) {
            c.declaredFields.firstOrNull { it.name == name && !Modifier.isStatic(it.modifiers) }?.let {
                it.isAccessible = true
                return it
            }
            c = c.superclass
        }
        return null
    }
}
