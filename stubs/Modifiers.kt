/*
 * Stand-in for the Compose modifier toolkit (Modifier, padding, size, background, clickable,
 * toggleable, weight, align, pointerInput): each element applies itself to a plain Android view.
 * Padding before a background or clip becomes the view's margin, after it the view's padding.
 * Colours are Long values holding the ARGB Int in the low 32 bits (0L = unspecified).
 */
package unnamed

import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.widget.Checkable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.math.min
import kotlin.math.roundToInt

interface UiModifier {
    /** box: [0..3] outer start/top/end/bottom (margins), [4..7] inner (padding), [8] 1 once a drawn box was applied. */
    fun applyElement(view: View, box: IntArray) {}

    fun elements(): List<UiModifier> = listOf(this)

    fun then(other: UiModifier): UiModifier {
        if (other === EmptyModifier.INSTANCE) return this
        if (this === EmptyModifier.INSTANCE) return other
        val all = elements() + other.elements()
        return object : UiModifier {
            override fun elements() = all
        }
    }

    fun applyTo(view: View) {
        val box = IntArray(9)
        for (element in elements()) element.applyElement(view, box)
        val params = view.params()
        params.marginStart = box[0]
        params.topMargin = box[1]
        params.marginEnd = box[2]
        params.bottomMargin = box[3]
        view.layoutParams = params
        view.setPaddingRelative(box[4], box[5], box[6], box[7])
    }
}

class EmptyModifier private constructor() : UiModifier {
    override fun elements() = emptyList<UiModifier>()

    companion object {
        @JvmField
        val INSTANCE = EmptyModifier()
    }
}

object BaseModifierHolder {
    @JvmField
    val base: UiModifier = EmptyModifier.INSTANCE
}

internal fun element(apply: (View, IntArray) -> Unit): UiModifier = object : UiModifier {
    override fun applyElement(view: View, box: IntArray) = apply(view, box)
}

internal fun View.px(dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()

/** The view's layout params; a detached view gets LinearLayout params, which carry weight and gravity. */
internal fun View.params(): ViewGroup.MarginLayoutParams {
    val current = layoutParams
    val params = current as? ViewGroup.MarginLayoutParams
        ?: LinearLayout.LayoutParams(current ?: ViewGroup.LayoutParams(-2, -2))
    layoutParams = params
    return params
}

internal fun View.setGravity(gravity: Int) {
    when (val params = params()) {
        is LinearLayout.LayoutParams -> params.gravity = gravity
        is FrameLayout.LayoutParams -> params.gravity = gravity
    }
}

internal fun shapeDrawable(view: View, color: Long, shape: ShapeSpec?): GradientDrawable {
    val drawable = GradientDrawable()
    drawable.setColor(color.toInt())
    // GradientDrawable clamps the radius to half the shorter side, so a huge radius is a pill
    drawable.cornerRadius = if (shape == null) 0f else shape.radius * view.resources.displayMetrics.density
    return drawable
}

class PaddingSpec(val start: Float, val top: Float, val end: Float, val bottom: Float)

/** A rounded-corner shape; radius in dp. */
open class ShapeSpec(val radius: Float)

class ShapeToken(radius: Float) : ShapeSpec(radius) {
    companion object {
        @JvmField
        val CornerFull = ShapeToken(10000f)
    }
}

class TintFilter(val color: Long)

class InteractionTracker

class RoleKind(val kind: Int)

class BackgroundElement(val color: Long, val shape: ShapeSpec) : UiModifier {
    override fun applyElement(view: View, box: IntArray) {
        view.background = shapeDrawable(view, color, shape)
        box[8] = 1
    }
}

class PainterElement(
    val painter: ImagePainter,
    val alignment: BoxAlignment?,
    val contentScale: TaggedObject,
    val alpha: Float,
    val tint: TintFilter?,
) : UiModifier {
    override fun applyElement(view: View, box: IntArray) {
        val drawable = painter.toDrawable(view.resources).mutate()
        drawable.alpha = (alpha * 255).roundToInt()
        if (tint != null) drawable.setTint(tint.color.toInt())
        if (view is android.widget.ImageView) view.setImageDrawable(drawable) else view.background = drawable
    }
}

class ToggleElement(
    val value: Boolean,
    val interactionSource: InteractionTracker?,
    val enabled: Boolean,
    val role: RoleKind?,
    val onValueChange: Callback1,
) : UiModifier {
    override fun applyElement(view: View, box: IntArray) {
        (view as? Checkable)?.isChecked = value
        view.setOnClickListener { if (enabled) onValueChange(!value) }
        view.isClickable = enabled
    }
}

/** Reports horizontal swipes over the view (a Box or Surface) to the handler. */
class PointerHandlerElement(val key1: Any?, val key2: Any?, val handler: PointerInputEventHandler, val mask: Int) : UiModifier {
    override fun applyElement(view: View, box: IntArray) {
        (view as? BoxView)?.onSwipe = { dx -> handler.onSwipe(dx) }
    }
}

class WeightModifier(val weight: Float, val fill: Boolean) : UiModifier {
    override fun applyElement(view: View, box: IntArray) {
        (view.params() as? LinearLayout.LayoutParams)?.weight = weight
    }
}

class AlignModifier(val alignment: BoxAlignment) : UiModifier {
    override fun applyElement(view: View, box: IntArray) = view.setGravity(alignment.gravity)
}

object Sizes {
    @JvmField
    val fillMaxSize: UiModifier = element { view, _ -> view.params().apply { width = -1; height = -1 } }

    @JvmField
    val fillMaxWidth: UiModifier = element { view, _ -> view.params().width = -1 }

    @JvmField
    val fillMaxHeight: UiModifier = element { view, _ -> view.params().height = -1 }

    @JvmStatic
    fun size(modifier: UiModifier, size: Float): UiModifier = modifier.then(
        element { view, _ -> view.params().apply { width = view.px(size); height = width } },
    )
}

/** Clips the view to a rounded outline; later padding goes inside it. */
internal fun clipElement(shape: ShapeSpec): UiModifier = element { view, box ->
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            val radius = min(v.px(shape.radius), min(v.width, v.height) / 2).toFloat()
            outline.setRoundRect(0, 0, v.width, v.height, radius)
        }
    }
    view.clipToOutline = true
    box[8] = 1
}

internal fun paddingElement(spec: PaddingSpec): UiModifier = element { view, box ->
    val at = if (box[8] != 0) 4 else 0
    box[at] += view.px(spec.start)
    box[at + 1] += view.px(spec.top)
    box[at + 2] += view.px(spec.end)
    box[at + 3] += view.px(spec.bottom)
}
