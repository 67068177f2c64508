/*
 * Stand-in for the Compose layout toolkit (Column, Row, Box, Arrangement, Alignment, Image,
 * painters, lazy-list intervals): layouts are LinearLayout / FrameLayout views made by the
 * measure policies (ViewPolicy), images are ImageViews.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.math.abs
import kotlin.math.max

/** horizontal / vertical: -1 start (top), 0 center, 1 end (bottom). */
class BoxAlignment(val horizontal: Float, val vertical: Float) {
    /**
     * Only the sign of each bias counts here, so a bias of 0.5 gives END gravity, unlike Compose's
     * BiasAlignment, which places the child in proportion to the bias along the free space.
     */
    val horizontalGravity get() = if (horizontal < 0) Gravity.START else if (horizontal > 0) Gravity.END else Gravity.CENTER_HORIZONTAL
    val verticalGravity get() = if (vertical < 0) Gravity.TOP else if (vertical > 0) Gravity.BOTTOM else Gravity.CENTER_VERTICAL
    val gravity get() = horizontalGravity or verticalGravity
}

/** An arrangement: space (dp) between children; position -1 start, 0 center, 1 end, 2 space between. */
class SpacedArrangement(val space: Float, val rtlMirror: Boolean, val alignment: Any?, val position: Int = -1) {
    fun gravity(vertical: Boolean): Int = when (position) {
        0 -> if (vertical) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
        1 -> if (vertical) Gravity.BOTTOM else Gravity.END
        else -> if (vertical) Gravity.TOP else Gravity.START
    }
}

/** Column (vertical) and Row policies: a LinearLayout with gravity, spacing and space-between. */
data class ColumnPolicies(val vertical: Boolean, val gravity: Int, val space: Float, val spread: Boolean) : ViewPolicy {
    override fun createView(context: Context): ViewGroup {
        val view = ColumnView(context, spread)
        view.orientation = if (vertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL
        view.gravity = gravity
        if (space > 0f) {
            val gap = view.px(space)
            view.dividerDrawable = GradientDrawable().apply { setSize(gap, gap) }
            view.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        }
        return view
    }

    companion object {
        @JvmStatic
        fun columnMeasurePolicy(arrangement: SpacedArrangement, alignment: BoxAlignment, composer: UiComposer, changed: Int): ViewPolicy =
            ColumnPolicies(true, arrangement.gravity(true) or alignment.horizontalGravity, arrangement.space, arrangement.position == 2)
    }
}

object RowPolicies {
    @JvmStatic
    fun rowMeasurePolicy(arrangement: SpacedArrangement, alignment: BoxAlignment, composer: UiComposer, changed: Int): ViewPolicy =
        ColumnPolicies(false, arrangement.gravity(false) or alignment.verticalGravity, arrangement.space, arrangement.position == 2)
}

data class BoxPolicies(val gravity: Int, val propagateMinConstraints: Boolean) : ViewPolicy {
    /**
     * propagateMinConstraints is stored but never used by the view, unlike Compose's Box, which
     * passes its own minimum constraints on to the children when it is true.
     */
    override fun createView(context: Context): ViewGroup = BoxView(context).also { it.childGravity = gravity }

    companion object {
        @JvmStatic
        fun boxMeasurePolicy(alignment: BoxAlignment, propagateMinConstraints: Boolean): ViewPolicy =
            BoxPolicies(alignment.gravity, propagateMinConstraints)
    }
}

/** LinearLayout whose children wrap by default; scrolls vertically once verticalScroll gave it a state. */
internal class ColumnView(context: Context, private val spread: Boolean) : LinearLayout(context) {
    var scroll: MutableStateHolder? = null
    private var contentHeight = 0
    private var lastY = 0f

    override fun generateDefaultLayoutParams() = LayoutParams(-2, -2)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (scroll == null) return super.onMeasure(widthSpec, heightSpec)
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        contentHeight = measuredHeight
        setMeasuredDimension(measuredWidth, resolveSize(contentHeight, heightSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        scroll?.let { scrollTo(0, (it.value as Int).coerceIn(0, max(0, contentHeight - height))) }
        val shown = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }
        if (!spread || shown.size < 2) return
        val vertical = orientation == VERTICAL
        var free = if (vertical) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
        for (child in shown) {
            val p = child.layoutParams as LayoutParams
            free -= if (vertical) child.measuredHeight + p.topMargin + p.bottomMargin else child.measuredWidth + p.leftMargin + p.rightMargin
        }
        if (free <= 0) return
        shown.forEachIndexed { i, child ->
            val shift = free * i / (shown.size - 1)
            if (vertical) child.offsetTopAndBottom(shift) else child.offsetLeftAndRight(shift)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) lastY = ev.y
        return scroll != null && ev.actionMasked == MotionEvent.ACTION_MOVE &&
            abs(ev.y - lastY) > ViewConfiguration.get(context).scaledTouchSlop
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val state = scroll ?: return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> scrollTo(0, (scrollY + (lastY - ev.y).toInt()).coerceIn(0, max(0, contentHeight - height)))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> state.value = scrollY
        }
        lastY = ev.y
        return true
    }
}

/** FrameLayout whose children wrap and take childGravity unless aligned; reports horizontal swipes to onSwipe. */
internal class BoxView(context: Context) : FrameLayout(context) {
    var childGravity = -1
    var onSwipe: ((Float) -> Unit)? = null
    private var downX = 0f
    private var downY = 0f

    override fun generateDefaultLayoutParams() = LayoutParams(-2, -2)

    // as in a Box, a child that fills a side makes the box take all the room offered on that side
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val shown = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != GONE }.map { it.layoutParams }
        fun fill(spec: Int, fills: Boolean) = if (fills && MeasureSpec.getMode(spec) == MeasureSpec.AT_MOST)
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(spec), MeasureSpec.EXACTLY) else spec
        super.onMeasure(fill(widthSpec, shown.any { it.width == -1 }), fill(heightSpec, shown.any { it.height == -1 }))
    }

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): LayoutParams {
        val params = LayoutParams(p as? MarginLayoutParams ?: MarginLayoutParams(p))
        params.gravity = (p as? LinearLayout.LayoutParams)?.gravity ?: -1
        return params
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        val params = child.layoutParams as LayoutParams
        if (params.gravity == -1) params.gravity = childGravity
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val swipe = onSwipe ?: return super.dispatchTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            downX = ev.x
            downY = ev.y
        }
        val dx = ev.x - downX
        if (ev.actionMasked == MotionEvent.ACTION_UP && abs(dx) > px(48f) && abs(dx) > abs(ev.y - downY)) {
            // a swipe is no click on the child under it
            ev.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(ev)
            swipe(dx)
            return true
        }
        return super.dispatchTouchEvent(ev) || ev.actionMasked == MotionEvent.ACTION_DOWN
    }
}

object Layouts {
    @JvmField
    val top = SpacedArrangement(0f, false, null)

    @JvmField
    val center = SpacedArrangement(0f, false, null, 0)

    @JvmField
    val spaceBetween = SpacedArrangement(0f, false, null, 2)

    /** PaddingValues(horizontal, vertical) with one given value: mask bit 0 marks horizontal as defaulted. */
    @JvmStatic
    fun paddingValues(value: Float, mask: Int): PaddingSpec =
        if ((mask and 1) != 0) PaddingSpec(0f, value, 0f, value) else PaddingSpec(value, 0f, value, 0f)

    @JvmStatic
    fun padding(modifier: UiModifier, padding: PaddingSpec): UiModifier = modifier.then(paddingElement(padding))

    @JvmStatic
    fun paddingAll(modifier: UiModifier, all: Float): UiModifier = padding(modifier, PaddingSpec(all, all, all, all))

    @JvmStatic
    fun paddingSymmetric(modifier: UiModifier, horizontal: Float, vertical: Float): UiModifier =
        padding(modifier, PaddingSpec(horizontal, vertical, horizontal, vertical))

    @JvmStatic
    fun paddingWithDefaults(modifier: UiModifier, value: Float, mask: Int): UiModifier = padding(modifier, paddingValues(value, mask))

    @JvmStatic
    fun clickable(modifier: UiModifier, enabled: Boolean, onClick: Action): UiModifier = modifier.then(
        element { view, _ ->
            view.setOnClickListener { if (enabled) onClick() }
            view.isClickable = enabled
        },
    )

    @JvmStatic
    fun Image(painter: ImagePainter, modifier: UiModifier, alignment: BoxAlignment?, contentScale: TaggedObject, composer: UiComposer, changed: Int) {
        composer.emitView({ ImageView(it) }, { view ->
            view as ImageView
            view.setImageDrawable(painter.toDrawable(view.resources))
            // The contentScale and alignment arguments are ignored, so the image is always fit and
            // centered, unlike Compose's Image, which applies both.
            view.scaleType = ImageView.ScaleType.FIT_CENTER
            modifier.applyTo(view)
        })
    }
}

interface ImagePainter {
    fun toDrawable(resources: Resources): Drawable
}

class ImageBitmapWrapper(val bitmap: Bitmap)

/** size packs the width into the high and the height into the low 32 bits. */
class BitmapImagePainter(val image: ImageBitmapWrapper, val size: Long) : ImagePainter {
    var smoothScaling = false

    override fun toDrawable(resources: Resources): Drawable =
        BitmapDrawable(resources, image.bitmap).also { it.isFilterBitmap = smoothScaling }
}

class TaggedObject(val tag: Byte)

object ScaleModes {
    @JvmField
    val fit = TaggedObject(1)
}

/** The intervals of a lazy list: each holds size items from startIndex on. */
class IntervalTable(val intervals: List<Interval>) {
    class Content(val key: Callback1?)

    class Interval(val startIndex: Int, val size: Int, val content: Content)

    fun intervalAt(index: Int): Interval = intervals.first { index - it.startIndex in 0 until it.size }
}

data class DefaultItemKey(val index: Int)
