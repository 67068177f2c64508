/*
 * Stand-in for the Compose pager (HorizontalPager, PagerState): the pager is a
 * FrameLayout showing only the current page, composed in a group of its own per page; a
 * horizontal swipe over it moves to the next or previous page.
 */
package unnamed

import kotlin.math.max

interface PagerStateHolder {
    val currentPage: Int

    fun scrollToPage(page: Int)
}

/** pageCount returns the Int number of pages; currentPage is state, so its readers recompose. */
class DefaultPagerState(initialPage: Int, val initialOffset: Float, private val pageCount: Action) : PagerStateHolder {
    private val page = StateHelpers.mutableState(initialPage)

    override val currentPage: Int get() = page.value as Int

    override fun scrollToPage(page: Int) {
        this.page.value = page.coerceIn(0, max(0, (pageCount() as Int) - 1))
    }
}

object PagerParts {
    /** pageContent is invoked as pageContent(pageIndex: Int, composer: UiComposer, changed: Int). */
    @JvmStatic
    fun HorizontalPager(
        state: PagerStateHolder,
        modifier: UiModifier,
        contentPadding: Any?,
        pageSize: Any?,
        beyondViewportPageCount: Int,
        pageSpacing: Any?,
        verticalAlignment: Any?,
        reverseLayout: Boolean,
        flingBehavior: Any?,
        key: Any?,
        pageNestedScrollConnection: Any?,
        pageContent: (Any?, Any?, Any?) -> Any?,
        composer: UiComposer,
        changed: Int,
    ) {
        val page = state.currentPage
        composer.emitView({ BoxView(it) }, { view ->
            modifier.applyTo(view)
            (view as BoxView).onSwipe = { dx -> state.scrollToPage(state.currentPage + if (dx < 0) 1 else -1) }
        }) {
            // one group per page keeps each page's remembered values and views apart
            composer.startReplaceGroup(-0x5a6e0000 + page)
            pageContent(page, composer, 0)
            composer.end(false)
        }
    }
}
