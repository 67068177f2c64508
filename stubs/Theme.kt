/*
 * Stand-in for the Material 3 theme (ColorScheme, Typography, Shapes, FontWeight, TextAlign,
 * CardColors, CardDefaults, clip, autoSaver) and its composition locals. Defaults are the
 * light baseline scheme, so the UI works without a provider. Colours: ARGB Int in the low 32
 * bits of a Long (0L = unspecified); text sizes in sp; shape radii in dp.
 */
package unnamed

class ColorPalette(
    val primary: Long = 0xFF6750A4,
    val onPrimary: Long = 0xFFFFFFFF,
    val primaryContainer: Long = 0xFFEADDFF,
    val onPrimaryContainer: Long = 0xFF21005D,
    val secondary: Long = 0xFF625B71,
    val onSecondary: Long = 0xFFFFFFFF,
    val secondaryContainer: Long = 0xFFE8DEF8,
    val onSecondaryContainer: Long = 0xFF1D192B,
    val background: Long = 0xFFFEF7FF,
    val onBackground: Long = 0xFF1D1B20,
    val surface: Long = 0xFFFEF7FF,
    val onSurface: Long = 0xFF1D1B20,
    val surfaceVariant: Long = 0xFFE7E0EC,
    val onSurfaceVariant: Long = 0xFF49454F,
    val surfaceContainerHighest: Long = 0xFFE6E0E9,
    val error: Long = 0xFFB3261E,
    val onError: Long = 0xFFFFFFFF,
    val errorContainer: Long = 0xFFF9DEDC,
    val onErrorContainer: Long = 0xFF410E0B,
    val outline: Long = 0xFF79747E,
) {
    /** The readable content colour on a background of this palette. */
    fun contentColorFor(color: Long): Long = when (color) {
        primary -> onPrimary
        primaryContainer -> onPrimaryContainer
        secondary -> onSecondary
        secondaryContainer -> onSecondaryContainer
        error -> onError
        errorContainer -> onErrorContainer
        background -> onBackground
        surfaceVariant -> onSurfaceVariant
        else -> onSurface
    }
}

object ColorLocals {
    @JvmField
    val localColorScheme = LocalKey { ColorPalette() }

    /** The colour that Text and icons take when given none (0L: the palette's onSurface). */
    @JvmField
    val localContentColor = LocalKey { 0L }
}

class TypeScale(
    val headlineLarge: Float = 32f,
    val headlineMedium: Float = 28f,
    val headlineSmall: Float = 24f,
    val titleLarge: Float = 22f,
    val titleMedium: Float = 16f,
    val titleSmall: Float = 14f,
    val bodyLarge: Float = 16f,
    val bodyMedium: Float = 14f,
    val bodySmall: Float = 12f,
    val labelLarge: Float = 14f,
    val labelMedium: Float = 12f,
    val labelSmall: Float = 11f,
)

object TypeLocals {
    @JvmField
    val localTypography = LocalKey { TypeScale() }
}

class ShapeSet(
    val extraSmall: ShapeSpec = ShapeSpec(4f),
    val small: ShapeSpec = ShapeSpec(8f),
    val medium: ShapeSpec = ShapeSpec(12f),
    val large: ShapeSpec = ShapeSpec(16f),
    val extraLarge: ShapeSpec = ShapeSpec(28f),
)

object ShapeLocals {
    @JvmField
    val localShapes = LocalKey { ShapeSet() }
}

class FontWeightSpec(val weightValue: Int) {
    companion object {
        @JvmField
        val BOLD = FontWeightSpec(700)
    }
}

/** 1 left, 2 right, 3 center, 4 justify, 5 start, 6 end. */
class TextAlignSpec(val value: Int)

class CardColorSet(val containerColor: Long, val contentColor: Long)

object Decorations {
    /** Saves a value as it is. */
    @JvmField
    val autoSaver: Callback1 = { it }

    @JvmStatic
    fun clip(modifier: UiModifier, shape: ShapeSpec): UiModifier = modifier.then(clipElement(shape))

    @JvmStatic
    fun cardColorsFor(containerColor: Long, composer: UiComposer): CardColorSet =
        CardColorSet(containerColor, (composer.consume(ColorLocals.localColorScheme) as ColorPalette).contentColorFor(containerColor))

    @JvmStatic
    fun defaultCardColors(palette: ColorPalette): CardColorSet = CardColorSet(palette.surfaceContainerHighest, palette.onSurface)
}
