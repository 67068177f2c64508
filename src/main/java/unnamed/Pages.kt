/*
 * The app's screen frame: pages, the shared status state, the scaffold with its top bar, page
 * tabs and pager, the restart blocks of the screen composables, the theme and the screen effects.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.input.pointer.PointerInputEventHandler

enum class Page(val title: String, val icon: VectorImage) {
    Home("Home", AppIcons.Home),
    LogHistory("Log History", AppIcons.History),
    About("About", AppIcons.Info);

    companion object {
        @JvmField
        val allPages: List<Page> = values().toList()
    }
}

/** What Home shows: module status (null until read), the framework service, and whether a scope request may still be made. */
class SystemStatusState {
    @JvmField val moduleState = StateHelpers.mutableState(null)
    @JvmField val serviceState = StateHelpers.mutableState(null)
    @JvmField val scopeRequestAllowed = StateHelpers.mutableState(false)

    fun isModuleActive(): Boolean? = moduleState.value as Boolean?
}

/** The saved current page, starting at Home. */
class PageStateFactory(private val tag: Byte) : Action {
    override fun invoke(): Any? = StateHelpers.mutableState(Page.Home)
}

class PageCountProvider(private val pages: List<*>, private val tag: Byte) : Action {
    override fun invoke(): Any? = pages.size
}

/** A swipe over the tabs selects the neighbouring page: a step of +1 (swipe left) or -1 for onPageSelected. */
class SwipeHandler(private val pages: List<*>, private val callback: StateValue) : PointerInputEventHandler {
    override fun onSwipe(dx: Float) {
        (callback.value as Callback1)(if (dx < 0) 1 else -1)
    }
}

object Strings {
    @JvmStatic
    fun stringResource(id: Int, composer: UiComposer): String = composer.context.getString(id)
}

object AndroidVersions {
    private val names = mapOf(
        21 to "Lollipop", 22 to "Lollipop", 23 to "Marshmallow", 24 to "Nougat", 25 to "Nougat", 26 to "Oreo",
        27 to "Oreo", 28 to "Pie", 29 to "Quince Tart", 30 to "Red Velvet Cake", 31 to "Snow Cone", 32 to "Snow Cone v2",
        33 to "Tiramisu", 34 to "Upside Down Cake", 35 to "Vanilla Ice Cream", 36 to "Baklava",
    )

    @JvmStatic
    fun nameOf(sdk: Int): String = names[sdk] ?: "Unknown"
}

object ThemeParts {
    /** The light scheme, typography and shapes for the content. */
    @JvmStatic
    fun AppTheme(darkTheme: Boolean, dynamicColor: Boolean, content: Block2, composer: UiComposer, changed: Int) {
        composer.withLocals(
            arrayOf(
                ProvidedLocal(ColorLocals.localColorScheme, ColorPalette(), true),
                ProvidedLocal(TypeLocals.localTypography, TypeScale(), true),
                ProvidedLocal(ShapeLocals.localShapes, ShapeSet(), true),
            ),
        ) { content(composer, 0) }
    }
}

/** Top bar with the app name, the page tabs and the pager; the saved page follows the pager. */
class MainScaffold(
    private val selected: Page,
    private val state: SystemStatusState,
    private val pages: List<Any?>,
    private val currentPage: MutableStateHolder,
    private val scope: Scope,
    private val pagerState: PagerStateHolder,
    private val logState: LogListState,
) : Block2 {
    override fun invoke(c: Any?, changed: Any?): Any? {
        val composer = c as UiComposer
        val palette = composer.consume(ColorLocals.localColorScheme) as ColorPalette
        // reading the pager's page here recomposes this on swipes, and the saved page follows
        val shown = pages.getOrNull(pagerState.currentPage) ?: selected
        if (shown != currentPage.value) currentPage.value = shown
        val onPageSelected: Callback1 = { target ->
            // a tab gives its page, a swipe over the tabs a step from the shown page
            val page = if (target is Int) pages.getOrNull(pages.indexOf(shown) + target) else target
            val index = pages.indexOf(page)
            if (index >= 0) {
                currentPage.value = page
                pagerState.scrollToPage(index)
            }
            Unit
        }
        val appName = composer.context.applicationInfo.loadLabel(composer.context.packageManager).toString()
        composer.emitView({ LinearLayout(it).apply { orientation = LinearLayout.VERTICAL } }, { view ->
            Sizes.fillMaxSize.applyTo(view)
            view.setBackgroundColor(palette.background.toInt())
        }) {
            SurfaceParts.Surface(Sizes.fillMaxWidth, palette.primaryContainer, 0L, null, { _, _ ->
                val title = (composer.consume(TypeLocals.localTypography) as TypeScale).titleLarge
                text(composer, appName, title, Layouts.paddingAll(EmptyModifier.INSTANCE, 16f))
            }, composer, 0)
            UiSupport.PageSwitcher(shown as Page, state, onPageSelected, EmptyModifier.INSTANCE, composer, 0)
            UiSupport.PagerContent(state, pages, pagerState, logState, Sizes.fillMaxWidth.then(WeightModifier(1f, true)), composer, 0)
        }
        return Unit
    }
}

/** One tab per page (icon over title), the selected one in the primary colour. */
class PageTabs(
    private val pages: List<*>,
    private val state: SystemStatusState,
    private val page: Page,
    private val onPageSelected: Callback1,
    private val tag: Byte,
) : Block2 {
    override fun invoke(c: Any?, changed: Any?): Any? {
        val composer = c as UiComposer
        val palette = composer.consume(ColorLocals.localColorScheme) as ColorPalette
        composer.emitView({ LinearLayout(it) }, { row ->
            row as LinearLayout
            Sizes.fillMaxWidth.applyTo(row)
            row.removeAllViews()
            val density = row.resources.displayMetrics.density
            for (p in pages) {
                p as Page
                // the log history tab is only offered while the module is active
                if (p == Page.LogHistory && state.isModuleActive() != true) continue
                val color = (if (p == page) palette.primary else palette.onSurfaceVariant).toInt()
                val tab = TextView(row.context)
                tab.text = p.title
                tab.gravity = Gravity.CENTER
                tab.setTextColor(color)
                val icon = p.icon.toDrawable(color)
                icon.setBounds(0, 0, (24 * density).toInt(), (24 * density).toInt())
                tab.setCompoundDrawables(null, icon, null, null)
                tab.setPadding(0, (8 * density).toInt(), 0, (8 * density).toInt())
                tab.isSelected = p == page
                tab.setOnClickListener { onPageSelected(p) }
                row.addView(tab, LinearLayout.LayoutParams(0, -2, 1f))
            }
        })
        return Unit
    }
}

/** The pager's page content: the page at pageIndex of pages. */
class PageBody(private val pages: List<*>, private val state: SystemStatusState, private val logState: LogListState) :
    (Any?, Any?, Any?) -> Any? {
    override fun invoke(pageIndex: Any?, c: Any?, changed: Any?): Any? {
        val composer = c as UiComposer
        val fill = Sizes.fillMaxSize
        when (pages[pageIndex as Int] as Page) {
            Page.Home -> UiSupport.HomeContent(state, fill, composer, 0)
            Page.LogHistory -> UiSupport.LogHistoryContent(logState, fill, composer, 0)
            Page.About -> UiSupport.AboutContent(fill, composer, 0)
        }
        return Unit
    }
}

class PageSwitcherRestart(
    private val page: Page,
    private val state: SystemStatusState,
    private val onPageSelected: Callback1,
    private val modifier: UiModifier,
    private val changed: Int,
) : Block2 {
    override fun invoke(c: Any?, force: Any?): Any? {
        UiSupport.PageSwitcher(page, state, onPageSelected, modifier, c as UiComposer, changed or 1)
        return Unit
    }
}

class PagerContentRestart(
    private val state: SystemStatusState,
    private val pages: List<*>,
    private val pagerState: PagerStateHolder,
    private val logState: LogListState,
    private val modifier: UiModifier,
    private val changed: Int,
) : Block2 {
    override fun invoke(c: Any?, force: Any?): Any? {
        UiSupport.PagerContent(state, pages, pagerState, logState, modifier, c as UiComposer, changed or 1)
        return Unit
    }
}

/** tag 9: HomeContent(state), tag 8: LogHistoryContent(logState). */
class ScreenRestart(private val tag: Byte, private val changed: Int, private val arg: Any?, private val modifier: UiModifier) : Block2 {
    override fun invoke(c: Any?, force: Any?): Any? {
        val composer = c as UiComposer
        if (tag.toInt() == 9) UiSupport.HomeContent(arg as SystemStatusState, modifier, composer, changed or 1)
        else UiSupport.LogHistoryContent(arg as LogListState, modifier, composer, changed or 1)
        return Unit
    }
}

class AboutContentRestart(private val modifier: UiModifier, private val changed: Int, private val tag: Byte) : Block2 {
    override fun invoke(c: Any?, force: Any?): Any? {
        UiSupport.AboutContent(modifier, c as UiComposer, changed or 1)
        return Unit
    }
}

class MainScreenRestart(private val changed: Int) : Block2 {
    override fun invoke(c: Any?, force: Any?): Any? {
        UiSupport.MainScreen(changed or 1, c as UiComposer)
        return Unit
    }
}

/**
 * Disposable effects of MainScreen. (state, context, 0): reads the module status from the hook
 * framework. (context, state): holds the framework service while the context is shown.
 */
class AppStateEffect(private val state: SystemStatusState, private val context: Context, private val tag: Byte) : Callback1 {
    constructor(context: Context, state: SystemStatusState) : this(state, context, 1.toByte())

    override fun invoke(scope: Any?): Any? {
        if (tag.toInt() == 0) {
            state.moduleState.value = YukiHook.isModuleActive
            return null
        }
        state.serviceState.value = RootService.instance
        val dispose: Action = { state.serviceState.value = null }
        return dispose
    }
}

/**
 * Launched effects (lowered suspend lambdas, run as (scope, continuation)). 0 (context, logs):
 * asks the hooked side for its logs. 1 (state, context): rereads the module status and allows a
 * scope request while the service is there. 2 (state, currentPage): without an active module the
 * saved page falls back from LogHistory to Home.
 */
class LaunchBlock(private val a: Any?, private val b: Any?, private val completion: Resumable?, private val mode: Byte = 1) : Block2 {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        when (mode.toInt()) {
            0 -> UiSupport.requestLogs(a as Context, b as MutableStateHolder)
            1 -> {
                val state = a as SystemStatusState
                state.moduleState.value = YukiHook.isModuleActive
                state.scopeRequestAllowed.value = RootService.instance != null
            }
            else -> {
                val page = b as MutableStateHolder
                if ((a as SystemStatusState).isModuleActive() != true && page.value == Page.LogHistory) page.value = Page.Home
            }
        }
        return Unit
    }
}

/**
 * Launched effects. 9 (logState, flags, visible): shows the scroll buttons while the list can
 * scroll. 10 (pagerState, pages, currentPage): the saved page takes the pager's page.
 */
class EffectBlock(private val a: Any?, private val b: Any?, private val c: Any?, private val completion: Resumable?, private val mode: Byte) :
    Block2 {
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        if (mode.toInt() == 9) {
            (c as MutableStateHolder).value = ((b as StateValue).value as ScrollFlags).canScroll
        } else {
            val page = (b as List<*>).getOrNull((a as PagerStateHolder).currentPage)
            if (page != null) (c as MutableStateHolder).value = page
        }
        return Unit
    }
}

/**
 * 14 (state, context): the status card's click, a request to put the module into the system
 * scope; made once, then the card is no longer clickable. 4 (rectSource, view): the rectangle to
 * bring into view, the whole view when the source gives none.
 */
class BoundAction(private val a: Any?, private val b: Any?, private val mode: Byte) : Action {
    override fun invoke(): Any? {
        if (mode.toInt() == 4) return (a as RectSource).rect() ?: (b as View?)?.let { Rect(0, 0, it.width, it.height) }
        RootService.requestScope("system")
        (a as SystemStatusState).scopeRequestAllowed.value = false
        return Unit
    }
}

/** A Text with the defaults but for style and modifier. */
internal fun text(composer: UiComposer, value: String, style: Float? = null, modifier: UiModifier = EmptyModifier.INSTANCE) {
    TextParts.Text(value, modifier, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, style, composer, 0, 0)
}

/** A 24dp icon in the given colour. */
internal fun icon(composer: UiComposer, image: VectorImage, color: Long, modifier: UiModifier = EmptyModifier.INSTANCE) {
    composer.emitView({ ImageView(it) }, { view ->
        (view as ImageView).setImageDrawable(image.toDrawable(color.toInt()))
        Sizes.size(modifier, 24f).applyTo(view)
    })
}
