/*
 * Robolectric tests, with native graphics, for the UI runtime helpers, mostly driven through the
 * callers that use them. One plain activity is built per test; compose installs content in it and
 * recomposition runs on the main looper. The coroutine tests pair idle, which runs pending
 * main-looper work, with advance, which moves the looper clock. Delayed is a hand-written suspend
 * lambda whose resume is posted 100 ms ahead, so each test can check the state before and after
 * the resume.
 */
package unnamed

import android.app.Activity
import android.graphics.*
import android.os.Handler
import android.os.Looper
import android.text.Layout.Alignment
import android.text.*
import android.util.SparseArray
import java.nio.*
import java.time.Duration
import kotlin.math.abs
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.MainActivityTest.Companion.find
import unnamed.MainActivityTest.Companion.idle

/** The helpers the UI rests on, through their callers; coroutines on the main looper; recomposition. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RuntimeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The composer handed in is cast to UiComposer so that tests can open groups and provide
     * locals directly.
     */
    private fun compose(content: (UiComposer) -> Unit) = UiComposer.setContent(activity) { c, _ -> content(c as UiComposer) }
    private fun shown(text: String) = find(activity.window.decorView, text) ?: throw AssertionError("no '$text' on screen")
    /**
     * Every optional styling argument is zero or null, so only the value and the weight change
     * what is rendered.
     */
    private fun text(c: UiComposer, value: String, weight: FontWeightSpec? = null) =
        TextParts.Text(value, EmptyModifier.INSTANCE, 0L, 0L, weight, 0L, null, 0L, 0, false, 0, 0, null, c, 0, 0)
    /**
     * Runs the main-looper tasks that fall due within ms of simulated time, such as the resume
     * Delayed posts.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A lowered suspend lambda: reports its start, suspends until a resume 100 ms later, then reports that value. */
    class Delayed(private val report: (Any?) -> Unit, completion: Resumable?) :
        ResumableImpl(completion, completion?.context() ?: EmptyContext.INSTANCE), Block2 {
        // Counts the invokeSuspend calls: 0 runs the starting branch and any later value means the
        // instance was resumed.
        private var label = 0
        // Each launch gets a fresh instance, so the label does not carry over between runs.
        override fun create(completion: Resumable, receiver: Any?): Resumable = Delayed(report, completion)
        override fun invoke(receiver: Any?, continuation: Any?) = (create(continuation as Resumable, receiver) as Delayed).invokeSuspend(Unit)
        override fun invokeSuspend(result: Any?): Any? {
            // A resume with a failure rethrows it instead of reporting it.
            if (result is FailureBox) throw result.exception
            // On the second call the resumed value, 42 here, is reported and returned as the
            // lambda's result.
            if (label++ > 0) return result.also(report)
            report("started on main: " + (Looper.myLooper() == Looper.getMainLooper()))
            // The resume goes through the intercepted continuation, so it is dispatched by the
            // scope's interceptor rather than called inline.
            Handler(Looper.getMainLooper()).postDelayed({ UiSupport.intercepted(this).resumeWith(42) }, 100)
            // The suspended marker tells the caller that the result arrives later through
            // resumeWith.
            return CoroutineMarkers.COROUTINE_SUSPENDED
        }
    }

    @Test
    fun launchedEffectRunsToItsResultOnTheMainLooperAndItsStateWritesRecomposeTheText() {
        val result = MutableStateHolder("waiting")
        compose { c ->
            text(c, result.value as String)
            Effects.launchedEffect(Delayed({ result.value = it.toString() }, null), c, Unit)
        }
        val view = shown("waiting")
        // The effect starts after the first pass, reports its start and writes the state, and that
        // write recomposes the text.
        idle()
        // The view fetched before idle is read again, which proves the same TextView was updated
        // in place.
        assertEquals("started on main: true", view.text.toString())
        advance(100)
        // 100 ms later the resume reports 42, and the text shows it in the same view.
        assertSame(view, shown("42"))
    }

    @Test
    fun cancellingAScopeStopsItsCoroutines() {
        val log = ArrayList<Any?>()
        val scope = UiSupport.scopeOf(Interceptor.Main)
        // The job runs until it suspends, logging its start.
        val job = scope.launch(Delayed({ log += it }, null))
        idle()
        UiSupport.cancelScope(scope, null)
        assertFalse(job.isActive() || UiSupport.isScopeActive(scope))
        // A launch on a cancelled scope never starts, so nothing more is logged.
        scope.launch(Delayed({ log += it }, null))
        // If the first job had not been cancelled, its posted resume would log 42 here.
        advance(100)
        assertEquals(listOf<Any?>("started on main: true"), log)
        // A launched effect is cancelled when its group leaves the composition.
        val shown = MutableStateHolder(true)
        compose { c ->
            if (shown.value == true) {
                // The effect gets its own keyed group, so hiding it drops just that group.
                c.startReplaceGroup(7)
                Effects.launchedEffect(Delayed({ log += it }, null), c, Unit)
                c.end(false)
            }
        }
        idle()
        // The next pass skips the group, and leaving the composition cancels the effect before its
        // resume at 100 ms.
        shown.value = false
        advance(100)
        assertEquals(listOf<Any?>("started on main: true", "started on main: true"), log)
    }

    @Test
    fun helpersServeTheirCallers() {
        compose { c -> text(c, "bold", FontWeightSpec.BOLD) }
        assertTrue(shown("bold").typeface.isBold)
        // Per-component animations combined into vectors.
        val anim = ViewModelProvider(AnimationList { FloatTween(if (it == 0) 200 else 400) })
        val (from, to, still) = listOf(floatArrayOf(0f, 10f), floatArrayOf(100f, 30f), floatArrayOf(0f, 0f)).map { AnimVector(it) }
        // The duration is the longest component's, 400 ms. At 200 ms component 0 has finished at
        // 100, and component 1 is halfway, 10 + (30 − 10) × 0.5 = 20.
        assertEquals(400_000_000L, anim.durationNanos(from, to, still))
        val value = anim.valueFromNanos(200_000_000L, from, to, still)
        assertEquals(listOf(100f, 20f), listOf(value.get(0), value.get(1)))
        val velocity = anim.velocityFromNanos(200_000_000L, from, to, still)
        // Component 0 has stopped, so 0; component 1 moves (30 − 10) × 1000 / 400 = 50 per second.
        assertEquals(listOf(0f, 50f), listOf(velocity.get(0), velocity.get(1)))
    }

    @Test
    fun localsMapsTakeOnlyWhatMayBeProvidedAndFollowTheirValues() {
        val color = MutableStateHolder(0xFF112233L)
        compose { c ->
            c.withLocals(arrayOf(ProvidedLocal(ColorLocals.localContentColor, color.value, true))) {
                text(c, "outer")
                // Not overriding: the parent's colour stays, while the typography, absent above, is taken.
                c.withLocals(arrayOf(ProvidedLocal(ColorLocals.localContentColor, 0xFFFF0000L, false),
                    ProvidedLocal(TypeLocals.localTypography, TypeScale(bodyLarge = 32f), false))) { text(c, "inner") }
            }
            text(c, "default")
        }
        // The non-overriding red does not displace the parent's colour.
        assertEquals(0xFF112233.toInt(), shown("inner").currentTextColor)
        // The typography that was absent above is taken, so the inner body size of 32 is twice the
        // outer one.
        assertEquals(2 * shown("outer").textSize, shown("inner").textSize, 0.01f)
        // Outside both providers the default palette colour is used.
        assertEquals(ColorPalette().onSurface.toInt(), shown("default").currentTextColor)
        color.value = 0xFF445566L
        idle()
        // Writing the state recomposes both texts, and the inner one still defers to the outer
        // colour.
        assertEquals(listOf(0xFF445566.toInt(), 0xFF445566.toInt()), listOf(shown("outer").currentTextColor, shown("inner").currentTextColor))
    }

    @Test
    fun ellipsisPaddingPlacesTheVisibleRunByItsAlignment() {
        val paint = TextPaint().apply { textSize = 20f }
        val ellipsis = paint.measureText("\u2026")
        // The line is 100 wide and truncated at its end. The ellipsized width differs from it, so
        // the helpers must shift the visible run.
        fun layout(text: String, align: Alignment) = StaticLayout.Builder.obtain(text, 0, text.length, paint, 100).setAlignment(align)
            .setEllipsize(TextUtils.TruncateAt.END).setMaxLines(1).setEllipsizedWidth(160).build()
        for (align in listOf(Alignment.ALIGN_NORMAL, Alignment.ALIGN_OPPOSITE, Alignment.ALIGN_CENTER)) {
            val ltr = layout("Hello wonderful world of text", align)
            val left = UiSupport.ellipsizedLeftPadding(ltr, 0, paint)
            // The visible LTR run ends after the ellipsis glyph drawn at the truncation point, all
            // shifted by the computed padding.
            val ltrRun = (ltr.getLineLeft(0) + left)..(ltr.getPrimaryHorizontal(ltr.getEllipsisStart(0)) + ellipsis + left)
            val rtl = layout("\u05e9\u05dc\u05d5\u05dd \u05e2\u05d5\u05dc\u05dd \u05d2\u05d3\u05d5\u05dc \u05de\u05d0\u05d5\u05d3", align)
            val right = UiSupport.ellipsizedRightPadding(rtl, 0, paint)
            // Mirrored for the RTL line: its run starts at the ellipsis left of the truncation
            // point and ends at the line's right.
            val rtlRun = (rtl.getPrimaryHorizontal(rtl.getEllipsisStart(0)) - ellipsis + right)..(rtl.getLineRight(0) + right)
            assertTrue(ltr.getEllipsisCount(0) > 0 && rtl.getEllipsisCount(0) > 0)
            // Each direction pads only its own leading side, so the opposite helper gives 0.
            assertEquals(0f, UiSupport.ellipsizedRightPadding(ltr, 0, paint) + UiSupport.ellipsizedLeftPadding(rtl, 0, paint), 0f)
            val (ltrAt, rtlAt) = when (align) {
                Alignment.ALIGN_NORMAL -> left to right // both lines already start at their edge: no padding
                // The LTR run must end at 100 and the RTL run start at 0; in the centred case both
                // midpoints sit at 50.
                Alignment.ALIGN_OPPOSITE -> ltrRun.endInclusive - 100f to rtlRun.start // flush with the opposite edge
                else -> (ltrRun.start + ltrRun.endInclusive) / 2 - 50f to (rtlRun.start + rtlRun.endInclusive) / 2 - 50f // centred
            }
            assertEquals("$align", 0f, abs(ltrAt) + abs(rtlAt), 0.01f)
        }
    }

    @Test
    fun flingDecayStartsAtItsVelocityAndTravelsToItsTarget() {
        val decay = ViewModelProvider(object : DensitySource { override val density = 2f })
        val from = AnimVector(floatArrayOf(50f))
        // With zero velocity the target is the start value, 50.
        assertEquals(50f, decay.targetValue(from, AnimVector(floatArrayOf(0f))).get(0), 0f)
        for (v in listOf(1000f, -3000f)) {
            val speed = AnimVector(floatArrayOf(v))
            val distance = decay.targetValue(from, speed).get(0) - 50f
            // The fling duration in milliseconds, from the holder the provider built for density
            // 2.
            val duration = (decay.store as DecayHolder).calculator.flingInfo(v).duration
            // At time 0 the decay velocity matches the start velocity within 1%.
            assertEquals(v, decay.decayVelocityFromNanos(0L, from, speed).get(0), abs(v) / 100)
            assertEquals(0f, decay.decayVelocityFromNanos(duration * 1_000_000L, from, speed).get(0), 0f)
            // Summing velocity in 1 ms steps and dividing by 1000 gives pixels travelled, which
            // must match the target distance within 2%.
            val travelled = (0 until duration).sumOf { decay.decayVelocityFromNanos(it * 1_000_000L, from, speed).get(0).toDouble() } / 1000
            assertEquals(distance, travelled.toFloat(), abs(distance) / 50)
        }
    }

    /** A flatbuffer list table (field 1: the items) whose items hold a codepoint (field 0) and a codepoint sequence (field 6). */
    private fun metadata(vararg items: IntArray): FlatbufferTable {
        val b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN)
        b.putShort(0, 8).putShort(2, 8).putShort(4, 0).putShort(6, 4).putInt(8, 8).putInt(12, 4).putInt(16, items.size)
        val vtable = 20 + 4 * items.size
        shortArrayOf(18, 12, 4, 0, 0, 0, 0, 0, 8).forEachIndexed { i, s -> b.putShort(vtable + 2 * i, s) }
        var pos = vtable + 20
        items.forEachIndexed { i, seq ->
            b.putInt(20 + 4 * i, pos - 20 - 4 * i).putInt(pos, pos - vtable).putInt(pos + 4, seq.firstOrNull() ?: 0).putInt(pos + 8, 4).putInt(pos + 12, seq.size)
            seq.forEachIndexed { j, cp -> b.putInt(pos + 16 + 4 * j, cp) }
            // Each item takes 16 header bytes plus 4 bytes per codepoint, so the next item starts
            // right after it.
            pos += 16 + 4 * seq.size
        }
        return FlatbufferTable(b, 8)
    }

    @Test
    fun metadataTrieHoldsEveryCodepointSequence() {
        val sequences = arrayOf(intArrayOf(0x1F600), intArrayOf(0x23, 0xFE0F, 0x20E3), intArrayOf(0x1F44D, 0x1F3FB), intArrayOf(0x1F44D))
        // The provider builds its trie from the table, and its typeface field then holds the
        // items' chars.
        val provider = ViewModelProvider(Typeface.DEFAULT, metadata(*sequences))
        assertEquals("\uD83D\uDE00#\u0000\uD83D\uDC4D\uD83D\uDC4D", String(provider.typeface as CharArray))
        fun field(node: Any, name: String) = TrieNode::class.java.getDeclaredField(name).apply { isAccessible = true }.get(node)
        // Walks the trie one codepoint at a time through each node's children, then takes the
        // marker at the last node; a missing child yields null.
        fun find(seq: IntArray): EmojiMetadataItem? =
            seq.fold<Any?>(provider.context) { node, cp -> node?.let { (field(it, "children") as SparseArray<*>).get(cp) } }?.let { field(it, "marker") as EmojiMetadataItem? }
        for (seq in sequences) assertEquals(seq.toList(), seq.indices.map { find(seq)!!.codepointAt(it) })
        // A sequence and its one-codepoint prefix each end at their own node and carry separate
        // items.
        assertNotSame(find(intArrayOf(0x1F44D)), find(intArrayOf(0x1F44D, 0x1F3FB)))
        // A node reached only on the way to a longer sequence has no item.
        assertNull(find(intArrayOf(0x23)))
        // An item with an empty sequence makes construction fail, and the failure is logged.
        assertTrue(runCatching { ViewModelProvider(Typeface.DEFAULT, metadata(intArrayOf(0x41), intArrayOf())) }.isFailure)
        assertTrue(HostLog.snapshot().last().contains("invalid metadata codepoint length"))
    }

    @Test
    fun toArrayToleratesASizeThatDisagreesWithTheElements() {
        fun lying(size: Int, vararg items: Any?) = object : AbstractCollection<Any?>() {
            override val size = size; override fun iterator() = items.iterator()
        }
        // With no elements, the shared empty array is returned whatever size is claimed.
        assertSame(UiSupport.EMPTY_ARRAY, UiSupport.toArray(lying(0)))
        assertSame(UiSupport.EMPTY_ARRAY, UiSupport.toArray(lying(3)))
        // When the iterator yields more than size claims, the array grows to hold all 7 elements.
        assertEquals((1..7).toList(), UiSupport.toArray(lying(2, 1, 2, 3, 4, 5, 6, 7)).toList())
        // When it yields fewer, the array is trimmed to what was actually iterated.
        assertEquals(listOf(1, 2), UiSupport.toArray(lying(5, 1, 2)).toList())
        @Suppress("UNCHECKED_CAST")
        val grown = UiSupport.toArrayInto(listOf("a", "b", "c"), arrayOfNulls<String>(1) as Array<Any?>)
        assertEquals(String::class.java to listOf("a", "b", "c"), grown.javaClass.componentType to grown.toList())
        val room = arrayOf<Any?>("x", "x", "x", "keep")
        assertSame(room, UiSupport.toArrayInto(listOf("a", "b"), room))
        // A target with room is filled in place, and the slot after the last element is set to
        // null, as Collection.toArray(T[]) does.
        assertEquals(listOf("a", "b", null, "keep"), room.toList())
    }

    @Test
    fun typefaceStylesPackingAndZ() {
        val styles = listOf(400 to 0, 400 to 1, 900 to 1, 700 to 2).map { (w, s) -> UiSupport.typefaceStyle(FontWeightSpec(w), s) }
        // Weights 700 and 900 give bold and style 1 gives italic, so the results are Typeface
        // NORMAL, ITALIC, BOLD_ITALIC and BOLD.
        assertEquals(listOf(0, 2, 3, 1), styles)
        // The first float's bits go in the high 32 and the second's in the low 32: 1f is
        // 0x3F800000 and −1f is 0xBF800000.
        assertEquals(0x3F800000BF800000L, UiSupport.packFloats(1f, -1f))
        val packed = UiSupport.packFloats(Float.fromBits(0x7FC01234), 2.5f)
        // A NaN's payload bits come back unchanged, so the packing keeps raw bits.
        assertEquals(0x7FC01234 to 2.5f, (packed ushr 32).toInt() to Float.fromBits(packed.toInt()))
        // The int is moved into the high word and sign-extended, so −1 becomes −0x100000000.
        assertEquals(listOf(-0x100000000L, 0x300000000L), listOf(UiSupport.packIntHigh(-1), UiSupport.packIntHigh(3)))
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { UiSupport.enableZ(this, true); drawColor(Color.RED); UiSupport.enableZ(this, false) } // API 29+: the public calls
        // Drawing between enabling and disabling Z still reaches the bitmap.
        assertEquals(Color.RED, bitmap.getPixel(2, 2))
    }
}
