/*
 * Stand-in for Compose's ImageVector toolkit (ImageVector, ImageVector.Builder, PathBuilder,
 * PathNode, SolidColor): icons are lists of SVG-style path nodes on a 24x24 viewport, drawn by
 * VectorImage.toDrawable with android.graphics.Path.
 */

package unnamed

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** One path command: an SVG letter (lower case = relative) and its arguments. */
open class PathNode(@JvmField val cmd: Char, @JvmField vararg val args: Float) {
    class MoveTo(x: Float, y: Float) : PathNode('M', x, y)
    class LineTo(x: Float, y: Float) : PathNode('L', x, y)
    class RelativeLineTo(dx: Float, dy: Float) : PathNode('l', dx, dy)
    object Close : PathNode('Z')
}

class SolidFill(@JvmField val color: Long)

object ColorValues {
    @JvmField val defaultFill: Long = 0xFF000000L
}

/** Records path commands into nodes. */
class PathCommands(@Suppress("UNUSED_PARAMETER") mask: Byte) {
    @JvmField val nodes = ArrayList<PathNode>(32)
    private fun add(cmd: Char, vararg a: Float) { nodes.add(PathNode(cmd, *a)) }

    fun close() { nodes.add(PathNode.Close) }
    fun moveTo(x: Float, y: Float) { nodes.add(PathNode.MoveTo(x, y)) }
    fun moveToRelative(dx: Float, dy: Float) = add('m', dx, dy)
    fun lineTo(x: Float, y: Float) { nodes.add(PathNode.LineTo(x, y)) }
    fun lineToRelative(dx: Float, dy: Float) { nodes.add(PathNode.RelativeLineTo(dx, dy)) }
    fun horizontalLineTo(x: Float) = add('H', x)
    fun horizontalLineToRelative(dx: Float) = add('h', dx)
    fun verticalLineTo(y: Float) = add('V', y)
    fun verticalLineToRelative(dy: Float) = add('v', dy)
    fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) = add('Q', x1, y1, x2, y2)
    fun quadToRelative(dx1: Float, dy1: Float, dx2: Float, dy2: Float) = add('q', dx1, dy1, dx2, dy2)
    fun reflectiveQuadTo(x: Float, y: Float) = add('T', x, y)
    fun reflectiveQuadToRelative(dx: Float, dy: Float) = add('t', dx, dy)
    fun reflectiveCurveTo(x2: Float, y2: Float, x: Float, y: Float) = add('S', x2, y2, x, y)
    fun reflectiveCurveToRelative(dx2: Float, dy2: Float, dx: Float, dy: Float) = add('s', dx2, dy2, dx, dy)
}

/**
 * Unlike Compose's ImageVector.Builder, which takes default width, height and viewport sizes, this
 * builder fixes the viewport at 24x24 and the intrinsic size at 24dp.
 */
class VectorImageBuilder(private val name: String) {
    private val paths = ArrayList<Pair<List<PathNode>, SolidFill>>()

    fun build() = VectorImage(name, paths.toList())

    companion object {
        @JvmStatic
        fun addPath(builder: VectorImageBuilder, nodes: ArrayList<*>, fill: SolidFill) {
            builder.paths.add(nodes.map { it as PathNode } to fill)
        }
    }
}

class VectorImage(val name: String, private val paths: List<Pair<List<PathNode>, SolidFill>>) {
    private val built by lazy { paths.map { toPath(it.first) } }

    /** A drawable of the paths filled in color, the 24x24 viewport scaled to its bounds. */
    fun toDrawable(color: Int): Drawable = object : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also { it.color = color }
        private val size = (24 * Resources.getSystem().displayMetrics.density).toInt()

        override fun draw(canvas: Canvas) {
            val save = canvas.save()
            canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
            canvas.scale(bounds.width() / 24f, bounds.height() / 24f)
            // Each path is drawn in the one colour passed to toDrawable and the SolidFill stored
            // with it is ignored, whereas an ImageVector paints each path with its own fill brush.
            for (path in built) canvas.drawPath(path, paint)
            canvas.restoreToCount(save)
        }
        override fun setAlpha(alpha: Int) { paint.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { paint.colorFilter = colorFilter }
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
        override fun getIntrinsicWidth() = size
        override fun getIntrinsicHeight() = size
    }

    private fun toPath(nodes: List<PathNode>): Path {
        val path = Path()
        var cx = 0f; var cy = 0f; var sx = 0f; var sy = 0f; var qx = 0f; var qy = 0f
        var afterQuad = false
        for (node in nodes) {
            val a = node.args
            val ox = if (node.cmd.isLowerCase()) cx else 0f
            val oy = if (node.cmd.isLowerCase()) cy else 0f
            var quad = false
            when (node.cmd.uppercaseChar()) {
                'Z' -> { path.close(); cx = sx; cy = sy }
                'M' -> { cx = ox + a[0]; cy = oy + a[1]; sx = cx; sy = cy; path.moveTo(cx, cy) }
                'L' -> { cx = ox + a[0]; cy = oy + a[1]; path.lineTo(cx, cy) }
                'H' -> { cx = ox + a[0]; path.lineTo(cx, cy) }
                'V' -> { cy = oy + a[0]; path.lineTo(cx, cy) }
                'S' -> {
                    // No C command is recorded, so the first control point is the current point.
                    val x0 = cx; val y0 = cy
                    // Unlike SVG and Compose, an S that follows another S still takes the current
                    // point as its first control point, rather than reflecting the previous second
                    // control point.
                    cx = ox + a[2]; cy = oy + a[3]
                    path.cubicTo(x0, y0, ox + a[0], oy + a[1], cx, cy)
                }
                'Q', 'T' -> {
                    // T reflects the last quadratic control point through the current point.
                    if (node.cmd.uppercaseChar() == 'Q') { qx = ox + a[0]; qy = oy + a[1] }
                    else if (afterQuad) { qx = 2 * cx - qx; qy = 2 * cy - qy } else { qx = cx; qy = cy }
                    cx = ox + a[a.size - 2]; cy = oy + a[a.size - 1]
                    path.quadTo(qx, qy, cx, cy)
                    quad = true
                }
            }
            afterQuad = quad
        }
        return path
    }
}
