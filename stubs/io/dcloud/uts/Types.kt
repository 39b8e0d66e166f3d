// Stand-in for the UTS runtime's types (io.dcloud.uts), which no registry serves: only what the
// modules call, written from those calls.
package io.dcloud.uts

import java.lang.reflect.Modifier

open class UTSObject

/**
 * A JSON object: the entries it was built from, then the own properties of its subclasses
 * (such as code, errMsg and detail).
 */
open class UTSJSONObject() : UTSObject() {
    private val entries = LinkedHashMap<String, Any?>()

    constructor(map: kotlin.collections.Map<String, Any?>) : this() {
        entries.putAll(map)
    }

    fun toMap(): kotlin.collections.Map<String, Any?> {
        val all = LinkedHashMap(entries)
        var type: Class<*> = javaClass
        while (type != UTSJSONObject::class.java) {
            for (field in type.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || field.isSynthetic) continue
                field.isAccessible = true
                all[field.name] = field.get(this)
            }
            type = type.superclass
        }
        return all
    }

    override fun toString(): String = JSON.stringify(this)
}

open class UTSArray<T> : ArrayList<T>()

fun <T> utsArrayOf(vararg items: T): UTSArray<T> {
    val array = UTSArray<T>()
    array.addAll(items)
    return array
}

/** A map built from [key, value] arrays. */
open class Map<K, V>(pairs: List<List<Any?>>) : LinkedHashMap<K, V>() {
    init {
        @Suppress("UNCHECKED_CAST")
        for (pair in pairs) put(pair[0] as K, pair[1] as V)
    }
}

fun interface UTSCallback {
    operator fun invoke(result: Any?)
}

open class UTSError(message: String) : Exception(message)

annotation class JsonNotNull
