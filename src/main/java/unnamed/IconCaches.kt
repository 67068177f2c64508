/*
 * The cache fields that AppIcons reads and writes: each icon is built once and kept here.
 */
package unnamed

object IconStore {
    @JvmField var info: VectorImage? = null
    @JvmField var error: VectorImage? = null
    @JvmField var code: VectorImage? = null
}

object ErrorIconHolder {
    @JvmField var history: VectorImage? = null
    @JvmField var error: VectorImage? = null
}

object CheckIconHolder {
    @JvmField var check: VectorImage? = null
    @JvmField var home: VectorImage? = null
}

object IconCache {
    @JvmField var check: VectorImage? = null
}

object QuestionMarkIconHolder {
    @JvmField var questionMark: VectorImage? = null
}

object RefreshIconHolder {
    @JvmField var refresh: VectorImage? = null
}

object ShareIconHolder {
    @JvmField var share: VectorImage? = null
}

object FileExportIconHolder {
    @JvmField var fileExport: VectorImage? = null
}

object DeleteIconHolder {
    @JvmField var delete: VectorImage? = null
}

object BugReportIconHolder {
    @JvmField var bugReport: VectorImage? = null
    @JvmField var arrowUpward: VectorImage? = null
}

object ArrowIconHolder {
    @JvmField var arrowDownward: VectorImage? = null

    /** Nothing is built ahead: the downward arrow stays null here and AppIcons builds it on its turn. */
    @JvmStatic
    fun prepareIcons() {}
}
