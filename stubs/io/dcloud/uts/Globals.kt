// Stand-in for the UTS runtime's globals (io.dcloud.uts), which no registry serves: JSON, console
// and the String and Number helpers that the modules import, with JavaScript's meaning.
package io.dcloud.uts

object JSON {
    fun stringify(value: Any?): String =
        com.alibaba.fastjson.JSON.toJSONString(if (value is UTSJSONObject) value.toMap() else value)
}

object console {
    fun log(vararg values: Any?) {
        println(values.joinToString(" "))
    }
}

/** -1 (an Int) when absent. */
fun String.lastIndexOf(searchString: String): Number = (this as CharSequence).lastIndexOf(searchString)

fun String.substring(start: Number, end: Number = length): String {
    val from = start.toInt().coerceIn(0, length)
    val to = end.toInt().coerceIn(0, length)
    return subSequence(minOf(from, to), maxOf(from, to)).toString()
}

fun String.replaceAll(searchValue: String, replaceValue: String): String = replace(searchValue, replaceValue)

operator fun Number.plus(other: Number): Number =
    if (this is Int && other is Int) this + other else this.toDouble() + other.toDouble()
