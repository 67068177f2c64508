/*
 * Reflects over AppIcons for every public static VectorImage field and checks three things: the
 * path list is non-empty, each path starts with a move, and each path uses the default fill. Each
 * image is then rendered into a 48 px box inside a 64 px bitmap, where its ink must stay in bounds
 * and cover a plausible share of the box. Inked pixel sets are compared across icons so no two
 * look identical. Opaque masks are compared with their mirror images to check symmetry, and that
 * ArrowDownward is ArrowUpward flipped.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.lang.reflect.Modifier
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Every AppIcons constant builds its vector image, and that image draws inside its box. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IconsTest {
    @Test
    fun everyConstantBuildsAVectorImageThatDrawsInItsBounds() {
        // Only static fields typed exactly VectorImage count, keyed by field name. get(null) reads
        // the static value.
        val icons = AppIcons::class.java.fields.filter { Modifier.isStatic(it.modifiers) && it.type == VectorImage::class.java }
            .associate { it.name to it.get(null) as VectorImage }
        assertEquals(15, icons.size)
        // commitIcon() must return the very same instance as the Settings constant, not an equal
        // copy.
        assertSame(UiSupport.commitIcon(), icons["Settings"])
        val looks = HashSet<List<Int>>()
        val solids = HashMap<String, List<Boolean>>()
        // Icons drawn symmetric about their vertical axis (Share: about its horizontal one), a few edge pixels aside.
        val mirrored = setOf("Info", "Error", "Home", "Delete", "Code", "BugReport", "ArrowUpward", "ArrowDownward")
        // Pixels are row-major in a 64-wide bitmap, so i / 64 is the row and i % 64 the column.
        // For example, flipX(70) takes row 1, column 6 to row 1, column 57, which is 121; flipY
        // mirrors the row instead.
        fun flipX(i: Int) = i / 64 * 64 + 63 - i % 64
        fun flipY(i: Int) = (63 - i / 64) * 64 + i % 64
        for ((name, image) in icons) {
            @Suppress("UNCHECKED_CAST")
            val paths = VectorImage::class.java.getDeclaredField("paths").apply { isAccessible = true }
                .get(image) as List<Pair<List<PathNode>, SolidFill>>
            assertTrue(name, paths.isNotEmpty())
            for ((nodes, fill) in paths) {
                assertTrue("$name starts with a move", nodes.first().cmd in "Mm")
                assertEquals(ColorValues.defaultFill, fill.color)
            }
            // The 24x24 viewport drawn into a 48px box at (8, 8) of a 64px bitmap.
            val bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
            image.toDrawable(Color.BLACK).apply { setBounds(8, 8, 56, 56) }.draw(Canvas(bitmap))
            val pixels = IntArray(64 * 64).also { bitmap.getPixels(it, 0, 64, 0, 0, 64, 64) }
            val inked = pixels.indices.filter { Color.alpha(pixels[it]) > 0 }
            // Coverage must be between 5% and 75% of the 48x48 box: 2304 / 20 = 115 up to 2304 * 3
            // / 4 = 1728 pixels.
            assertTrue("$name covers ${inked.size} px", inked.size in 48 * 48 / 20..48 * 48 * 3 / 4)
            assertTrue("$name draws outside its bounds", inked.all { it % 64 in 8 until 56 && it / 64 in 8 until 56 })
            // looks stores each icon's exact list of inked indices, so add returns false when an
            // earlier icon inked the very same pixels.
            assertTrue("$name looks like another icon", looks.add(inked))
            // Alpha above 127 gives a binary mask. Up to 8 mismatches against the mirrored mask
            // are tolerated for anti-aliased edges.
            val solid = pixels.map { Color.alpha(it) > 127 }.also { solids[name] = it }
            if (name in mirrored) assertTrue("$name mirrored", solid.indices.count { solid[it] != solid[flipX(it)] } <= 8)
            if (name == "Share") assertTrue("$name flipped", solid.indices.count { solid[it] != solid[flipY(it)] } <= 8)
        }
        val (up, down) = solids.getValue("ArrowUpward") to solids.getValue("ArrowDownward")
        assertTrue("ArrowDownward is ArrowUpward upside down", up.indices.count { up[it] != down[flipY(it)] } <= 8)
    }
}
