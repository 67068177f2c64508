/*
 * Stand-in for the Material 3 widgets (Text, Surface, Card, the about page's info card, scroll
 * state, icons, composable lambdas): each emits plain Android views through UiComposer.emitView.
 * Colours: ARGB Int in the low 32 bits of a Long, 0L = unspecified. TextUnits (fontSize,
 * letterSpacing): the Float bits of the sp value in the low 32 bits, 0L = unspecified.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

object TextParts {
    /**
     * color/fontSize/letterSpacing 0L: taken from the local content colour (else onSurface) and
     * the style (sp; null = bodyLarge). overflow 2 ellipsizes; maxLines/minLines 0 = no limit.
     * Text always wraps (softWrap is passed as false by callers relying on its default).
     */
    @JvmStatic
    fun Text(
        text: String,
        modifier: UiModifier,
        color: Long,
        fontSize: Long,
        fontWeight: FontWeightSpec?,
        letterSpacing: Long,
        textAlign: TextAlignSpec?,
        lineHeight: Long,
        overflow: Int,
        softWrap: Boolean,
        maxLines: Int,
        minLines: Int,
        style: Float?,
        composer: UiComposer,
        changed: Int,
        default: Int,
    ) {
        val textColor = contentColor(color, composer)
        val size = if (fontSize != 0L) Float.fromBits(fontSize.toInt())
        else style ?: (composer.consume(TypeLocals.localTypography) as TypeScale).bodyLarge
        composer.emitView({ TextView(it) }, { view ->
            view as TextView
            view.text = text
            view.setTextColor(textColor.toInt())
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
            view.setTypeface(Typeface.DEFAULT, if (fontWeight == null) 0 else UiSupport.typefaceStyle(fontWeight, 0))
            view.letterSpacing = if (letterSpacing == 0L) 0f else Float.fromBits(letterSpacing.toInt()) / size
            view.gravity = when (textAlign?.value) {
                3 -> Gravity.CENTER_HORIZONTAL
                2, 6 -> Gravity.END
                else -> Gravity.START
            }
            view.ellipsize = if (overflow == 2) TextUtils.TruncateAt.END else null
            view.maxLines = if (maxLines > 0) maxLines else Int.MAX_VALUE
            view.minLines = if (minLines > 0) minLines else 0
            modifier.applyTo(view)
        })
    }
}

/** The given colour, else the local content colour, else the palette's onSurface. */
internal fun contentColor(color: Long, composer: UiComposer): Long {
    if (color != 0L) return color
    val local = composer.consume(ColorLocals.localContentColor) as Long
    return if (local != 0L) local else (composer.consume(ColorLocals.localColorScheme) as ColorPalette).onSurface
}

/** A container view with a shaped background whose content is composed with the content colour provided. */
internal fun container(
    composer: UiComposer,
    factory: (Context) -> View,
    modifier: UiModifier,
    background: Long,
    content: Long,
    shape: ShapeSpec?,
    body: Block2,
) {
    composer.emitView(factory, { view ->
        modifier.applyTo(view)
        view.background = shapeDrawable(view, background, shape)
    }) {
        composer.withLocals(arrayOf(ProvidedLocal(ColorLocals.localContentColor, content, true))) { body(composer, 0) }
    }
}

object SurfaceParts {
    /** color 0L: the palette's surface; contentColor 0L: the readable colour on it. Content stacks like a Box. */
    @JvmStatic
    fun Surface(modifier: UiModifier, color: Long, contentColor: Long, shape: ShapeSpec?, content: Block2, composer: UiComposer, changed: Int) {
        val palette = composer.consume(ColorLocals.localColorScheme) as ColorPalette
        val background = if (color != 0L) color else palette.surface
        val foreground = if (contentColor != 0L) contentColor else palette.contentColorFor(background)
        container(composer, { BoxView(it) }, modifier, background, foreground, shape, content)
    }
}

object UiResources {
    @JvmField
    val viewModelKey = ExtrasKeys.MODEL_KEY

    @JvmField
    val infoIcon: VectorImage = AppIcons.Info

    @JvmField
    val sourceIcon: VectorImage = AppIcons.Code

    @JvmField
    val issueIcon: VectorImage = AppIcons.BugReport

    @JvmField
    val refreshIcon: VectorImage = AppIcons.Refresh

    @JvmField
    val clearIcon: VectorImage = AppIcons.Delete

    @JvmField
    val saveIcon: VectorImage = AppIcons.FileExport

    @JvmField
    val shareIcon: VectorImage = AppIcons.Share

    /** A composable lambda is the block itself. */
    @JvmStatic
    fun <T> composableLambda(key: Int, block: T, composer: UiComposer): T = block

    /** shape null: the theme's medium shape; colors null: the default card colours. Content stacks like a Column. */
    @JvmStatic
    fun Card(
        modifier: UiModifier,
        shape: ShapeSpec?,
        colors: CardColorSet?,
        border: Any?,
        content: Block2,
        composer: UiComposer,
        changed: Int,
        default: Int,
    ) {
        val set = colors ?: Decorations.defaultCardColors(composer.consume(ColorLocals.localColorScheme) as ColorPalette)
        val cardShape = shape ?: (composer.consume(ShapeLocals.localShapes) as ShapeSet).medium
        val column = ColumnPolicies(true, Gravity.TOP or Gravity.START, 0f, false)
        container(composer, column::createView, modifier, set.containerColor, set.contentColor, cardShape, content)
    }
}

object UiHelpers {
    @JvmStatic
    fun newJob(): JobHandle = JobHandle()

    /** The remembered vertical scroll position (Int pixels). */
    @JvmStatic
    fun rememberScrollState(composer: UiComposer): MutableStateHolder {
        var state = composer.rememberedValue()
        if (state === ComposerConsts.EMPTY) {
            state = StateHelpers.mutableState(0)
            composer.updateRememberedValue(state)
        }
        return state as MutableStateHolder
    }

    /** Makes a Column scroll vertically, keeping its position in state. */
    @JvmStatic
    fun verticalScroll(modifier: UiModifier, state: MutableStateHolder): UiModifier =
        modifier.then(element { view, _ -> (view as? ColumnView)?.scroll = state })

    /** A card with the icon beside the lines; when clickable, a click opens url in a browser from context. */
    @JvmStatic
    fun InfoCard(
        icon: VectorImage,
        lines: Array<String>,
        modifier: UiModifier,
        clickable: Boolean,
        url: String?,
        context: Context?,
        composer: UiComposer,
        changed: Int,
        default: Int,
    ) {
        val colors = Decorations.defaultCardColors(composer.consume(ColorLocals.localColorScheme) as ColorPalette)
        val shape = (composer.consume(ShapeLocals.localShapes) as ShapeSet).medium
        val size = (composer.consume(TypeLocals.localTypography) as TypeScale).bodyLarge
        composer.emitView({ ctx ->
            LinearLayout(ctx).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(ImageView(ctx), LinearLayout.LayoutParams(px(24f), px(24f)).apply { marginEnd = px(16f) })
                addView(LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL })
            }
        }, { view ->
            view as LinearLayout
            modifier.applyTo(view)
            view.background = shapeDrawable(view, colors.containerColor, shape)
            view.setPadding(view.px(16f), view.px(16f), view.px(16f), view.px(16f))
            (view.getChildAt(0) as ImageView).setImageDrawable(icon.toDrawable(colors.contentColor.toInt()))
            val texts = view.getChildAt(1) as LinearLayout
            texts.removeAllViews()
            for (line in lines) {
                texts.addView(TextView(view.context).apply {
                    text = line
                    setTextColor(colors.contentColor.toInt())
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
                })
            }
            view.setOnClickListener(if (!clickable) null else View.OnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context!!.startActivity(intent)
            })
            view.isClickable = clickable
        })
    }
}
