/*
 * Stand-in for Compose's animation core: AnimationVector, VectorizedAnimationSpec, per-component
 * float animations and the spline fling decay (FlingCalculator / AndroidFlingSpline, the math of
 * Android's OverScroller).
 */
package unnamed

import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

/** A fixed-size vector of animated float components. */
class AnimVector(private val values: FloatArray) {
    fun size() = values.size
    fun get(i: Int) = values[i]
    fun set(v: Float, i: Int) { values[i] = v }
    fun newInstance() = AnimVector(FloatArray(values.size))
}

interface VectorizedAnimation {
    fun durationNanos(initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): Long
    fun valueFromNanos(playTimeNanos: Long, initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector
    fun velocityFromNanos(playTimeNanos: Long, initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector
    fun endVelocity(initialValue: AnimVector, targetValue: AnimVector, initialVelocity: AnimVector): AnimVector
}

/** One float component's animation. */
interface FloatAnimation {
    fun durationNanos(initialValue: Float, targetValue: Float, initialVelocity: Float): Long
    fun valueFromNanos(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float): Float
    fun velocityFromNanos(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float): Float
    fun endVelocity(initialValue: Float, targetValue: Float, initialVelocity: Float): Float
}

/** The animation used for each vector component. */
fun interface AnimationList {
    fun get(index: Int): FloatAnimation
}

/** A linear tween over durationMillis. */
class FloatTween(private val durationMillis: Int) : FloatAnimation {
    private fun fraction(nanos: Long) = (nanos / 1e6f / durationMillis).coerceIn(0f, 1f)
    override fun durationNanos(initialValue: Float, targetValue: Float, initialVelocity: Float) = durationMillis * 1_000_000L
    override fun valueFromNanos(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float) =
        initialValue + (targetValue - initialValue) * fraction(playTimeNanos)
    override fun velocityFromNanos(playTimeNanos: Long, initialValue: Float, targetValue: Float, initialVelocity: Float) =
        if (fraction(playTimeNanos) < 1f) (targetValue - initialValue) * 1000f / durationMillis else 0f
    override fun endVelocity(initialValue: Float, targetValue: Float, initialVelocity: Float) = 0f
}

object FlingConstants {
    const val inflexion = 0.35f
    @JvmField val decelerationRate: Double = ln(0.78) / ln(0.9)
}

class FlingInfo(val initialVelocity: Float, val distance: Float, val duration: Long)

/** Fling distance and duration for a start velocity (px/s) under friction at a screen density. */
class FlingMath(val friction: Float, density: Float) {
    // gravity (m/s^2) * inches per meter * pixels per inch * tuning coefficient
    val physicalCoefficient = 9.80665f * 39.37f * density * 160f * 0.84f

    fun splineDeceleration(velocity: Float): Double =
        ln(FlingConstants.inflexion * abs(velocity) / (friction * physicalCoefficient).toDouble())

    fun flingInfo(velocity: Float): FlingInfo {
        val l = splineDeceleration(velocity)
        val rate = FlingConstants.decelerationRate
        val distance = friction * physicalCoefficient * exp(rate / (rate - 1.0) * l)
        return FlingInfo(velocity, distance.toFloat(), (1000.0 * exp(l / (rate - 1.0))).toLong())
    }
}

/** The normalized fling spline: position over time fraction, sampled at 100 points. */
object SplineTable {
    class Point(val velocityCoefficient: Float)

    private const val samples = 100
    private val positions = FloatArray(samples + 1).also { pos ->
        // start tension 0.5, end tension 1
        val p1 = 0.5f * FlingConstants.inflexion
        val p2 = 1f - 1f * (1f - FlingConstants.inflexion)
        var xMin = 0f
        for (i in 0 until samples) {
            val alpha = i.toFloat() / samples
            var xMax = 1f
            var x: Float
            var coef: Float
            while (true) {
                x = xMin + (xMax - xMin) / 2f
                coef = 3f * x * (1f - x)
                val tx = coef * ((1f - x) * p1 + x * p2) + x * x * x
                if (abs(tx - alpha) < 1e-5f) break
                if (tx > alpha) xMax = x else xMin = x
            }
            pos[i] = coef * ((1f - x) * 0.5f + x) + x * x * x
        }
        pos[samples] = 1f
    }

    fun at(fraction: Float): Point {
        val index = (samples * fraction).toInt()
        if (index >= samples) return Point(0f)
        return Point((positions[index + 1] - positions[index]) * samples)
    }
}

interface DensitySource {
    val density: Float
}

/** Spline-based decay: holds the fling calculator for the source's density and the platform scroll friction. */
class DecayHolder(densitySource: DensitySource, @Suppress("UNUSED_PARAMETER") tag: Byte) {
    @JvmField val calculator = FlingMath(0.015f, densitySource.density)
}
