/*
 * Stand-in for the Kotlin stdlib internals the lowered code calls by their compiled shapes
 * (string building, ranges, entries, results, preconditions), handed on to the stdlib.
 */
package unnamed

import android.util.Log

/** A failed result (kotlin.Result's failure). */
class FailureBox(@JvmField val exception: Throwable)

object KotlinHelpers {
    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}

object StringConcat {
    @JvmStatic
    fun builderOf(vararg parts: Any?): StringBuilder {
        val builder = StringBuilder()
        for (part in parts) builder.append(part)
        return builder
    }

    @JvmStatic
    fun concat3(a: Any?, b: Any?, c: Any?): String = "$a$b$c"
}

open class IntProgressionSpec(@JvmField val first: Int, @JvmField val last: Int, @JvmField val step: Int) : Iterable<Int> {
    override fun iterator(): IntIterator = ProgressionIterator(first, last, step)
}

class IntRangeSpec(first: Int, last: Int, step: Int) : IntProgressionSpec(first, last, step)

class ProgressionIterator(private var next: Int, private val last: Int, private val step: Int) : IntIterator() {
    val hasMore: Boolean
        get() = if (step > 0) next <= last else next >= last

    override fun hasNext(): Boolean = hasMore

    override fun nextInt(): Int {
        if (!hasMore) throw NoSuchElementException()
        val value = next
        next += step
        return value
    }
}

/** Iterates an enum's entries list in order. */
class EntryIterator(private val entries: List<*>, private val tag: Byte) : Iterator<Any?> {
    private var index = 0
    override fun hasNext(): Boolean = index < entries.size
    override fun next(): Any? = if (hasNext()) entries[index++] else throw NoSuchElementException()
}

/**
 * Logging and the stdlib's precondition failures in the companion. An instance only stands as the
 * (start) alignment function object that SpacedArrangement keeps.
 */
class ErrorLog(private val tag: Byte) {
    companion object {
        @JvmStatic
        fun log(msg: String, error: Throwable?, priority: Int) {
            Log.println(priority, "YukiHookAPI", if (error == null) msg else msg + "\n" + Log.getStackTraceString(error))
        }

        @JvmStatic
        fun requireFailed(msg: String): Nothing = throw IllegalArgumentException(msg)

        @JvmStatic
        fun checkFailed(msg: String): Nothing = throw IllegalStateException(msg)

        @JvmStatic
        fun failWith(value: Any?, msg: String): Nothing = throw IllegalStateException(msg + value)

        @JvmStatic
        fun failWithValue(a: Any?, b: Any?, c: Any?): Nothing = throw IllegalStateException("$a$b$c")

        @JvmStatic
        fun indexFailed(msg: String?): Nothing = throw IndexOutOfBoundsException(msg)

        @JvmStatic
        fun unreachable(): Nothing = throw IllegalStateException("unreachable")
    }
}
