/*
 * Stand-in for the Compose runtime's composer: a slot table kept as a tree of groups (keyed by
 * position and group key), restart scopes that re-run one group in place when a state it read is
 * written, and layout nodes shown as plain Android views attached to the nearest enclosing node.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** A layout node's measure policy gives the node its view; Column/Row/Box policies implement it. */
interface ViewPolicy {
    fun createView(context: Context): ViewGroup
}

object ComposerConsts {
    /** rememberedValue() answers this for a slot that holds nothing yet. */
    @JvmField val EMPTY: Any = Any()
}

object ComposeErrors {
    @JvmStatic
    fun runtimeError(message: String): Nothing =
        throw IllegalStateException("Compose Runtime internal error. Unexpected or incorrect use of the Compose internal runtime API ($message).")
}

/** One group of the slot table: its slots, child groups and, for node groups, its view. */
internal class SlotGroup(val key: Int, val parent: SlotGroup?) {
    val slots = ArrayList<Any?>()
    val children = ArrayList<SlotGroup>()
    val observers = ArrayList<DisposableBlock>()
    var view: View? = null
    var container = false
    var scope: RestartScope? = null
    var locals: LocalsMap = LocalsMap.EMPTY
    var hash = 0
    var removed = false
}

internal class Frame(val group: SlotGroup, val inserting: Boolean, var child: Int, var locals: LocalsMap) {
    var slot = 0
    var forced = false
}

/** The recompose scope of a restart group; block(composer, 1) re-runs that group in place. */
class RestartScope internal constructor(internal val group: SlotGroup, private val composition: CompositionRef?) {
    var block: Block2? = null
    internal var invalid = false

    fun invalidate() {
        // A scope that is composing now already sees what is written during its own pass.
        if (group.removed || invalid || UiComposer.composing?.isComposing(group) == true) return
        invalid = true
        UiSupport.requireComposition(composition)?.schedule(this)
    }
}

/** The composition that owns a composer; invalidated scopes are recomposed on the main looper. */
class CompositionRef(private val composer: UiComposer) {
    private val pending = ArrayList<RestartScope>()
    private var posted = false

    fun schedule(scope: RestartScope) {
        pending.add(scope)
        if (posted) return
        posted = true
        Handler(Looper.getMainLooper()).post {
            posted = false
            val batch = pending.toList()
            pending.clear()
            composer.recompose(batch)
        }
    }
}

class UiComposer(val context: Context, rootView: ViewGroup) {
    private val composition = CompositionRef(this)
    private val root = SlotGroup(0, null).apply { view = rootView; container = true }
    private val frames = ArrayList<Frame>()
    private val remembered = ArrayList<DisposableBlock>()
    private val forgotten = ArrayList<DisposableBlock>()

    val inserting: Boolean get() = frames.last().inserting
    val compoundKeyHash: Int get() = frames.last().group.hash

    // Enters the group with this key at the current position; a stored group of another key is
    // dropped and a new one inserted in its place.
    private fun start(key: Int) {
        val p = frames.last()
        val children = p.group.children
        val existing = children.getOrNull(p.child)
        val g: SlotGroup
        if (existing != null && existing.key == key) {
            g = existing
        } else {
            if (existing != null) {
                drop(existing)
                children.removeAt(p.child)
            }
            g = SlotGroup(key, p.group)
            g.hash = Integer.rotateLeft(p.group.hash, 3) xor key
            children.add(p.child, g)
        }
        g.locals = p.locals
        frames.add(Frame(g, g !== existing, 0, p.locals))
    }

    private fun drop(g: SlotGroup) {
        g.removed = true
        for (v in g.slots) if (v is DisposableBlock) forgotten.add(v)
        forgotten.addAll(g.observers)
        g.children.forEach { drop(it) }
    }

    fun startReplaceGroup(key: Int) = start(key)

    fun startRestartGroup(key: Int) {
        start(key)
        val f = frames.last()
        val scope = f.group.scope ?: RestartScope(f.group, composition).also { f.group.scope = it }
        f.forced = scope.invalid
        scope.invalid = false
    }

    fun endRestartGroup(): RestartScope? {
        val g = frames.last().group
        end(false)
        return g.scope
    }

    // Closes the current group: groups and slots not reached this pass leave the composition.
    fun end(isNode: Boolean) {
        val f = frames.removeAt(frames.size - 1)
        val g = f.group
        while (g.children.size > f.child) drop(g.children.removeAt(g.children.size - 1))
        while (g.slots.size > f.slot) {
            val v = g.slots.removeAt(g.slots.size - 1)
            if (v is DisposableBlock) forgotten.add(v)
        }
        frames.last().child++
    }

    fun skipToGroupEnd() {
        val f = frames.last()
        f.slot = f.group.slots.size
        f.child = f.group.children.size
    }

    fun shouldExecute(bit: Int, flag: Boolean): Boolean = flag || bit != 0 || inserting || frames.last().forced

    private fun nextSlot(): Any? {
        val f = frames.last()
        if (f.slot == f.group.slots.size) f.group.slots.add(ComposerConsts.EMPTY)
        return f.group.slots[f.slot++]
    }

    private fun setSlot(value: Any?) {
        val f = frames.last()
        f.group.slots[f.slot - 1] = value
    }

    fun rememberedValue(): Any? = nextSlot()

    fun updateRememberedValue(value: Any?) {
        val f = frames.last()
        val old = f.group.slots[f.slot - 1]
        if (old is DisposableBlock && old !== value) forgotten.add(old)
        if (value is DisposableBlock && old !== value) remembered.add(value)
        setSlot(value)
    }

    fun changed(value: Any?): Boolean {
        if (nextSlot() == value) return false
        setSlot(value)
        return true
    }

    fun changedInstance(value: Any?): Boolean {
        if (nextSlot() === value) return false
        setSlot(value)
        return true
    }

    fun changedInt(value: Int): Boolean = changed(value)

    fun changedBoolean(value: Boolean): Boolean = changed(value)

    fun consume(local: LocalKey): Any? = UiSupport.readLocal(frames.last().locals, local)

    fun currentLocalsMap(): LocalsMap = frames.last().locals

    /** Keeps an observer with the current group (not in a slot); it is disposed when the group leaves. */
    internal fun keep(observer: DisposableBlock) {
        frames.last().group.observers.add(observer)
        remembered.add(observer)
    }

    fun startReusableNode() = start(NODE_KEY)

    fun createNode() {
        frames.last().group.container = true
    }

    fun useNode() {}

    // Applied by NodeUpdater.set when a node property changed.
    internal fun applyNode(key: Any, value: Any?) {
        val g = frames.last().group
        if (key === Keys.setMeasurePolicy && g.view == null) g.view = (value as ViewPolicy).createView(context)
        if (key === Keys.setModifier) (value as UiModifier).applyTo(g.view!!)
    }

    fun emitView(factory: (Context) -> View, update: (View) -> Unit, content: (() -> Unit)? = null) {
        start(factory.javaClass.name.hashCode())
        val g = frames.last().group
        val view = g.view ?: factory(context).also { g.view = it; g.container = content != null }
        update(view)
        content?.invoke()
        end(true)
    }

    fun withLocals(values: Array<ProvidedLocal>, content: () -> Unit) {
        start(LOCALS_KEY)
        val f = frames.last()
        val provided = UiSupport.updateLocalsMap(values, f.locals, nextSlot() as? LocalsMap ?: LocalsMap.EMPTY)
        setSlot(provided)
        val builder = LocalsMapBuilder(f.locals)
        for ((local, holder) in provided.entries) builder.put(local, holder)
        f.locals = builder.build()
        content()
        end(false)
    }

    internal fun isComposing(g: SlotGroup): Boolean = frames.any { it.group === g }

    // The restart scope whose group is composing now; state reads are recorded against it.
    internal fun readingScope(): RestartScope? {
        for (i in frames.indices.reversed()) frames[i].group.scope?.let { return it }
        return null
    }

    private fun composeRoot(content: Block2, provided: Array<ProvidedLocal>) {
        startRestartGroup(ROOT_KEY)
        withLocals(provided) { content(this, 0) }
        endRestartGroup()?.block = { _, _ -> composeRoot(content, provided) }
    }

    internal fun recompose(batch: List<RestartScope>) {
        composing = this
        for (scope in batch.sortedBy { depth(it.group) }) {
            val g = scope.group
            if (g.removed || !scope.invalid) continue
            val parent = g.parent!!
            frames.clear()
            frames.add(Frame(parent, false, parent.children.indexOf(g), g.locals))
            scope.block?.invoke(this, 1)
        }
        frames.clear()
        composing = null
        applyChanges()
    }

    private fun depth(g: SlotGroup): Int = if (g.parent == null) 0 else 1 + depth(g.parent)

    // After a pass: dispose what left, re-sync each container's child views, start new effects.
    private fun applyChanges() {
        val gone = forgotten.toList()
        forgotten.clear()
        gone.forEach { it.dispose() }
        remembered.removeAll(gone)
        sync(root)
        val added = remembered.toList()
        remembered.clear()
        added.forEach { it.remember() }
    }

    private fun sync(g: SlotGroup) {
        val v = g.view
        if (g.container && v is ViewGroup) {
            val want = ArrayList<View>()
            collect(g, want)
            if ((0 until v.childCount).map { v.getChildAt(it) } != want) {
                v.removeAllViews()
                for (child in want) {
                    (child.parent as? ViewGroup)?.removeView(child)
                    v.addView(child)
                }
            }
        }
        g.children.forEach { sync(it) }
    }

    private fun collect(g: SlotGroup, out: MutableList<View>) {
        for (c in g.children) {
            val cv = c.view
            if (cv != null) out.add(cv) else collect(c, out)
        }
    }

    companion object {
        private const val NODE_KEY = 125
        private const val LOCALS_KEY = 201
        private const val ROOT_KEY = 100
        internal var composing: UiComposer? = null

        /** Composes content(composer, 0) into the activity with its context and registry owner provided. */
        @JvmStatic
        fun setContent(activity: Activity, content: Block2) {
            val rootView = FrameLayout(activity)
            activity.setContentView(rootView)
            val composer = UiComposer(activity, rootView)
            val provided = arrayOf(
                ProvidedLocal(AndroidLocals.localContext, activity, true),
                ProvidedLocal(ActivityLocals.localActivityResultRegistryOwner, activity as? ActivityResultRegistryOwner, true),
            )
            composing = composer
            composer.frames.add(Frame(composer.root, true, 0, LocalsMap.EMPTY))
            composer.composeRoot(content, provided)
            composer.frames.clear()
            composing = null
            composer.applyChanges()
        }
    }
}

object NodeUpdater {
    /** Stores value in the node group's next slot and applies it to the node when it changed. */
    @JvmStatic
    fun set(key: Any, composer: UiComposer, value: Any?) {
        if (composer.changed(value)) composer.applyNode(key, value)
    }

    @JvmStatic
    fun syncCompositeKey(composer: UiComposer) {}

    @JvmStatic
    fun Spacer(composer: UiComposer, modifier: UiModifier) {
        composer.emitView({ android.widget.Space(it) }, { modifier.applyTo(it) })
    }
}

object Keys {
    @JvmField val setMeasurePolicy: Any = Any()
    @JvmField val setLocalsMap: Any = Any()
    @JvmField val setCompositeKeyHash: Any = Any()
    @JvmField val setModifier: Any = Any()
    @JvmField val jobKey: Any = Any()
    @JvmField val interceptorKey: Any = Any()
    @JvmField val startAlignment = BoxAlignment(-1f, 0f)
    @JvmField val endAlignment = BoxAlignment(1f, 0f)
    @JvmField val centerAlignment = BoxAlignment(0f, 0f)
    @JvmField val topStartAlignment = BoxAlignment(-1f, -1f)
    @JvmField val bottomEndAlignment = BoxAlignment(1f, 1f)
    @JvmField val centerVertically = BoxAlignment(0f, 0f)
    @JvmField val centerHorizontally = BoxAlignment(0f, 0f)
}
