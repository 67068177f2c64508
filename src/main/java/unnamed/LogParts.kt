/*
 * The log history page's parts: the list state and its scroll flags, the toolbar actions
 * (refresh, clear, save, share), the logs reply, and the list, indicator and button views.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView

/** The list's scroll position as states (so readers recompose), and the list view it scrolls. */
class LogListState {
    /**
     * These three states start at 0 and are written only by the ListView's scroll listener in
     * LogEntries. ScrollFlagsProvider and ScrollIndicator read them, so until the first onScroll
     * call nothing counts as scrollable.
     */
    @JvmField val firstVisible = StateHelpers.mutableState(0)
    @JvmField val visibleCount = StateHelpers.mutableState(0)
    @JvmField val itemCount = StateHelpers.mutableState(0)
    /**
     * This is set on every update of the ListView in LogEntries. While it is null, scrollToItem
     * does nothing.
     */
    internal var list: ListView? = null

    fun scrollToItem(index: Int) {
        // setSelection jumps straight to the row without animating the scroll.
        list?.setSelection(index)
    }
}

object LogStates {
    @JvmStatic
    fun rememberLogListState(composer: UiComposer): LogListState {
        // The slot holds EMPTY only on the first composition at this position. After that the same
        // LogListState comes back, so the scroll position survives recomposition.
        var state = composer.rememberedValue()
        if (state === ComposerConsts.EMPTY) {
            state = LogListState()
            composer.updateRememberedValue(state)
        }
        return state as LogListState
    }
}

data class ScrollFlags(val canScroll: Boolean, val canScrollUp: Boolean, val canScrollDown: Boolean)

class ScrollFlagsProvider(private val state: LogListState, private val tag: Byte) : Action {
    override fun invoke(): Any? {
        val first = state.firstVisible.value as Int
        val up = first > 0
        // Example: first 10, visible 5 and 15 items give up true and down false, because 15 < 15
        // fails. canScroll is true when either direction is open.
        val down = first + (state.visibleCount.value as Int) < (state.itemCount.value as Int)
        return ScrollFlags(up || down, up, down)
    }
}

/** 1: the channel's reply, the list of log entries, becomes the logs. 0: the list content, adding the logs to the given items. */
class LogsCallback(private val logs: MutableStateHolder, private val mode: Byte) : Callback1 {
    override fun invoke(value: Any?): Any? {
        // Mode 1 replaces the logs state with the reply as it arrives. Mode 0 appends the current
        // logs to the list that LogEntries passes in, so logs must already hold a List at that
        // point.
        if (mode.toInt() == 1) logs.value = value
        else (value as MutableList<Any?>).addAll(logs.value as List<*>)
        return Unit
    }
}

/**
 * Each entry becomes one line by its toString. Sharing and saving both use this, so they export
 * the same text.
 */
internal fun logsText(logs: MutableStateHolder): String = (logs.value as List<*>).joinToString("\n")

/** 0: refresh (ask the hooked side again), 1: clear the shown logs. */
class ContextLogsAction(private val context: Context, private val logs: MutableStateHolder, private val mode: Byte) : Action {
    override fun invoke(): Any? {
        // A refresh only asks through requestLogs, and the reply lands in logs later. Clearing
        // empties just the shown list, not the hooked side's logs.
        if (mode.toInt() == 0) UiSupport.requestLogs(context, logs) else logs.value = emptyList<Any?>()
        return Unit
    }
}

/** Sends the logs as plain text through the chooser titled title. */
class ShareAction(private val appContext: Context, private val context: Context, private val title: String, private val logs: MutableStateHolder) :
    Action {
    override fun invoke(): Any? {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, logsText(logs))
        // The chooser wraps the send intent so the user picks a target each time.
        context.startActivity(Intent.createChooser(send, title))
        return Unit
    }
}

/** Asks for a new document named by logFileName(). */
class SaveLogsAction(private val launcher: ManagedLauncher, private val tag: Byte) : Action {
    override fun invoke(): Any? {
        // The chosen document comes back to SaveLogsResultCallback.
        launcher.launch(UiSupport.logFileName())
        return Unit
    }
}

/** The chosen document's Uri (null when cancelled): the logs are written into it. */
class SaveLogsResultCallback(private val context: Context, private val logs: MutableStateHolder, private val tag: Byte) : Callback1 {
    override fun invoke(uri: Any?): Any? {
        // A cancelled pick (null Uri) or a null stream writes nothing. use closes the stream even
        // when the write throws. The text is encoded with the platform default charset.
        if (uri != null) context.contentResolver.openOutputStream(uri as Uri)?.use { it.write(logsText(logs).toByteArray()) }
        return Unit
    }
}

/** 0: to the top, 1: to the bottom of the list. */
class ScrollAction(private val scope: Scope, private val state: LogListState, private val mode: Byte) : Action {
    override fun invoke(): Any? {
        // The jump runs in the scope's coroutine instead of directly inside the click handler.
        scope.launch { _, _ ->
            state.scrollToItem(if (mode.toInt() == 0) 0 else (state.itemCount.value as Int) - 1)
            Unit
        }
        return Unit
    }
}

private fun MutableStateHolder.update(value: Int) {
    // Identical values are not written back, so the frequent onScroll calls do not reassign
    // unchanged states.
    if (this.value != value) this.value = value
}

/** A thin bar whose thumb shows the visible part of the list. */
internal class IndicatorView(context: Context) : View(context) {
    var first = 0
    var visible = 0
    var count = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setColor(color: Int) {
        paint.color = color
    }

    override fun onDraw(canvas: Canvas) {
        // No thumb is drawn when the whole list fits or nothing has been measured yet. This also
        // keeps count - visible below from being zero.
        if (count <= visible || visible == 0) return
        // Example: height 400, visible 10 and count 40 give a thumb of 100. With first 15, top is
        // 300 * 15 / 30 = 150, so the thumb spans 150 to 250.
        val thumb = height.toFloat() * visible / count
        val top = (height - thumb) * first / (count - visible)
        // A corner radius of half the width rounds both ends of the thumb fully.
        canvas.drawRoundRect(0f, top, width.toFloat(), top + thumb, width / 2f, width / 2f, paint)
    }
}

object ScreenParts {
    /** Modifiers need no resolving here. */
    @JvmStatic
    fun materialize(composer: UiComposer, modifier: UiModifier): UiModifier = modifier

    /**
     * This draws an ImageButton tinted with the scheme's onSurfaceVariant, with no background,
     * sized 48dp on top of the given modifier or an empty one.
     */
    @JvmStatic
    fun ToolbarIconButton(
        changed: Int,
        image: VectorImage,
        onClick: Action,
        composer: UiComposer,
        modifier: UiModifier?,
        colors: Any?,
        interaction: Any?,
        disabled: Boolean,
    ) {
        val color = (composer.consume(ColorLocals.localColorScheme) as ColorPalette).onSurfaceVariant
        composer.emitView({ ImageButton(it) }, { view ->
            view as ImageButton
            view.setImageDrawable(image.toDrawable(color.toInt()))
            view.background = null
            Sizes.size(modifier ?: EmptyModifier.INSTANCE, 48f).applyTo(view)
            // The listener is set on every update, so the latest onClick is the one that runs.
            view.setOnClickListener { onClick() }
        })
    }

    /** The list of entries that content adds, each shown by its text. */
    @JvmStatic
    fun LogEntries(
        modifier: UiModifier,
        state: LogListState,
        contentPadding: Any?,
        reverse: Any?,
        arrangement: Any?,
        alignment: Any?,
        userScroll: Boolean,
        fling: Any?,
        content: Callback1,
        composer: UiComposer,
        changed: Int,
    ) {
        // content fills a fresh list on each call; with LogsCallback in mode 0, that list receives
        // the current logs.
        val items = ArrayList<Any?>()
        content(items)
        // The factory runs once per view. The scroll listener attached here keeps writing to the
        // state captured at that time.
        composer.emitView({ context ->
            ListView(context).apply {
                // The adapter starts with its own empty list, and the update block below refills
                // it.
                adapter = ArrayAdapter<Any?>(context, android.R.layout.simple_list_item_1, ArrayList())
                setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}

                    override fun onScroll(view: AbsListView, first: Int, visible: Int, total: Int) {
                        state.firstVisible.update(first)
                        state.visibleCount.update(visible)
                        state.itemCount.update(total)
                    }
                })
            }
        }, { view ->
            view as ListView
            modifier.applyTo(view)
            // Linking the view here lets scrollToItem, called from ScrollAction, reach the list.
            state.list = view
            val adapter = view.adapter as ArrayAdapter<Any?>
            // Clearing before addAll replaces the rows on each update instead of appending
            // duplicates.
            adapter.clear()
            adapter.addAll(items)
        })
    }

    @JvmStatic
    fun ScrollIndicator(state: LogListState, flags: ScrollFlags, modifier: UiModifier, composer: UiComposer, changed: Int) {
        val color = (composer.consume(ColorLocals.localColorScheme) as ColorPalette).outline
        val first = state.firstVisible.value as Int
        val visible = state.visibleCount.value as Int
        val count = state.itemCount.value as Int
        composer.emitView({ IndicatorView(it) }, { view ->
            view as IndicatorView
            modifier.applyTo(view)
            // This is set after modifier.applyTo, which supplies the layout params that this width
            // overrides, so the bar is always 4dp wide.
            view.layoutParams.width = (4 * view.resources.displayMetrics.density).toInt()
            view.setColor(color.toInt())
            view.first = first
            view.visible = visible
            view.count = count
            // INVISIBLE, not GONE, keeps the bar's space in the layout while it is hidden.
            view.visibility = if (flags.canScroll) View.VISIBLE else View.INVISIBLE
            // The plain fields above do not trigger a redraw, so invalidate is needed for onDraw
            // to use the new numbers.
            view.invalidate()
        })
    }

    @JvmStatic
    fun ScrollButtons(
        show: Boolean,
        canScrollUp: Boolean,
        canScrollDown: Boolean,
        onUp: Action,
        onDown: Action,
        modifier: UiModifier,
        composer: UiComposer,
        changed: Int,
    ) {
        val palette = composer.consume(ColorLocals.localColorScheme) as ColorPalette
        composer.emitView({ context ->
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                // Both buttons are created once. Child 0 is up and child 1 is down, matching the
                // order of the buttons list below.
                addView(ImageButton(context))
                addView(ImageButton(context))
            }
        }, { view ->
            view as LinearLayout
            modifier.applyTo(view)
            // GONE removes the column from the layout entirely while it is hidden.
            view.visibility = if (show) View.VISIBLE else View.GONE
            val buttons = listOf(Triple(AppIcons.ArrowUpward, canScrollUp, onUp), Triple(AppIcons.ArrowDownward, canScrollDown, onDown))
            buttons.forEachIndexed { i, (image, enabled, action) ->
                val button = view.getChildAt(i) as ImageButton
                button.setImageDrawable(image.toDrawable(palette.onSecondaryContainer.toInt()))
                button.background = shapeDrawable(button, palette.secondaryContainer, ShapeToken.CornerFull)
                button.isEnabled = enabled
                // Disabled buttons are dimmed to 40% and do not accept clicks.
                button.alpha = if (enabled) 1f else 0.4f
                button.setOnClickListener { action() }
            }
        })
    }
}
