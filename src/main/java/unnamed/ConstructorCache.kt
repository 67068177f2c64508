/*
 * Helpers of UiSupport.newInstance: the constructor cache, argument matching and the pieces of
 * its candidate search.
 */
package unnamed

import java.lang.ref.WeakReference
import java.lang.reflect.Constructor
import java.util.WeakHashMap

object ConstructorCache {
    /** type -> (ArgumentsKey -> CachedConstructor); guarded by itself. */
    @JvmField
    val cache: MutableMap<Any?, Any?> = WeakHashMap()

    /** Primitive type -> the primitive types it widens to (JLS 5.1.2). */
    @JvmField
    val wideningConversions: Map<Class<*>, Set<Class<*>>> = run {
        val double = setOf(Double::class.javaPrimitiveType!!)
        val float = double + Float::class.javaPrimitiveType!!
        val long = float + Long::class.javaPrimitiveType!!
        val int = long + Int::class.javaPrimitiveType!!
        mapOf(
            Byte::class.javaPrimitiveType!! to int + Short::class.javaPrimitiveType!!,
            Short::class.javaPrimitiveType!! to int,
            Char::class.javaPrimitiveType!! to int,
            Int::class.javaPrimitiveType!! to long,
            Long::class.javaPrimitiveType!! to float,
            Float::class.javaPrimitiveType!! to double,
        )
    }

    /**
     * Whether arg can be passed for a parameter of type: null only for reference types, a boxed
     * value for its own primitive, and, when lenient, also for a primitive it widens to.
     */
    @JvmStatic
    fun accepts(type: Class<*>, arg: Any?, lenient: Boolean): Boolean {
        if (arg == null) return !type.isPrimitive
        if (!type.isPrimitive) return type.isInstance(arg)
        val argType = arg.javaClass.kotlin.javaPrimitiveType ?: return false
        return argType == type || lenient && wideningConversions[argType]?.contains(type) == true
    }
}

/** Cache key: equal when the arguments are equal element by element. */
class ArgumentsKey(private val args: Array<Any?>) {
    override fun equals(other: Any?): Boolean = other is ArgumentsKey && args.contentEquals(other.args)
    override fun hashCode(): Int = args.contentHashCode()
}

/** Tests whether a constructor still takes args. */
class ArgumentCheck(private val args: Array<Any?>, private val tag: Byte) {
    fun test(constructor: Constructor<*>): Any {
        val types = constructor.parameterTypes
        return types.size == args.size && types.indices.all { ConstructorCache.accepts(types[it], args[it], true) }
    }
}

class CachedConstructor(@JvmField val index: Int, @JvmField val constructorCount: Int, constructor: Constructor<*>) {
    @JvmField
    var constructorRef: WeakReference<Any?> = WeakReference(constructor)
}

class IndexedConstructor(@JvmField val index: Int, @JvmField val constructor: Any)

/** Shows a candidate (a Pair of IndexedConstructor and parameter types) by its constructor. */
class CandidateFormatter(private val tag: Byte) : (Any?) -> CharSequence {
    override fun invoke(candidate: Any?): CharSequence = ((candidate as Pair<*, *>).first as IndexedConstructor).constructor.toString()
}

object AccessHelpers {
    /** Synthetic constructors (such as Kotlin's default-argument ones) are never candidates. */
    @JvmStatic
    fun isUsable(constructor: Constructor<*>): Boolean = !constructor.isSynthetic

    @JvmStatic
    fun makeAccessible(constructor: Constructor<*>): Boolean =
        try {
            constructor.isAccessible = true
            true
        } catch (e: SecurityException) {
            false
        }
}
