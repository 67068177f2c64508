package unnamed
object LayoutErrors { @JvmStatic fun illegalState(msg: String): Nothing = throw IllegalStateException(msg) }
