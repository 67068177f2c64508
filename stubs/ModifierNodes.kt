/*
 * Stand-in for Compose's Modifier.Node tree: modifier nodes linked parent (outer) / child (inner)
 * in each layout node's chain, delegating nodes with their delegate lists, the bring-into-view
 * parent (kind bit 0x80000) that asks the Android view hierarchy to show a rectangle, and the
 * nested-scroll connection nodes that flings are dispatched to.
 */
package unnamed

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import java.io.Serializable

interface DelegatableRef {
    /** The node in its layout node's chain; a delegate answers with its delegating node. */
    val node: ModifierNodeImpl
}

open class ModifierNodeImpl(@JvmField var kindSet: Int) : DelegatableRef {
    override var node: ModifierNodeImpl = this
    var isAttached = false
    var parent: ModifierNodeImpl? = null
    var child: ModifierNodeImpl? = null
    var aggregateChildKindSet = 0
    var layoutNode: LayoutNodeImpl? = null

    open fun attach(owner: LayoutNodeImpl) {
        layoutNode = owner
        isAttached = true
    }
}

/** A node made of delegates, listed from delegate through child; its kinds include theirs. */
open class DelegatingNodeImpl(vararg delegates: ModifierNodeImpl) : ModifierNodeImpl(0) {
    var delegate: ModifierNodeImpl? = null

    init {
        for (d in delegates.reversed()) {
            d.node = this
            d.child = delegate
            delegate = d
            kindSet = kindSet or d.kindSet
        }
    }

    override fun attach(owner: LayoutNodeImpl) {
        super.attach(owner)
        var d = delegate
        while (d != null) { d.attach(owner); d = d.child }
    }
}

class NodeStack(private var items: Array<ModifierNodeImpl?>) {
    private var size = 0
    fun add(node: ModifierNodeImpl) {
        if (size == items.size) items = items.copyOf(size * 2)
        items[size++] = node
    }
    fun pop(): ModifierNodeImpl? = if (size == 0) null else items[--size]
}

/** A layout node: its modifier chain, its parent layout node and the view it lays out. */
class LayoutNodeImpl(private val parent: LayoutNodeImpl?, val view: View?) {
    val nodeChain = NodeChain(this)
    fun parentLayoutNode() = parent
}

class NodeChain(private val owner: LayoutNodeImpl) {
    val tail = ModifierNodeImpl(0).also { it.attach(owner) }
    var head: ModifierNodeImpl = tail

    /** Puts nodes (outermost first) in front of the chain, attaches them and updates the aggregates. */
    fun add(vararg nodes: ModifierNodeImpl) {
        for (n in nodes.reversed()) {
            n.child = head
            head.parent = n
            head = n
            n.attach(owner)
        }
        var kinds = 0
        var n: ModifierNodeImpl? = tail
        while (n != null) {
            kinds = kinds or n.kindSet
            n.aggregateChildKindSet = kinds
            n = n.parent
        }
    }
}

/** The bounds to bring into view, in the child's coordinates; null means the whole child. */
fun interface RectSource {
    fun rect(): Rect?
}

/** Brings a child's rectangle into view through the views that contain it (scroll views scroll). */
open class ScrollParentNode : ModifierNodeImpl(NodeHelpers.bringIntoViewKind) {
    open fun bringChildIntoView(coordinates: View?, rectProvider: Action, frame: Resumable): Any? {
        val rect = rectProvider() as Rect?
        if (coordinates != null && rect != null) coordinates.requestRectangleOnScreen(rect)
        return Unit
    }
}

/** Velocity packed as two floats (x in the high 32 bits, y in the low). */
class FlingVelocity(val packed: Long)

/** A nested-scroll node; by default it consumes nothing itself and passes flings to its parent. */
open class ScrollConnectionNode(private val parent: ScrollConnectionNode? = null) {
    fun parentNode() = parent
    open suspend fun onPreFling(available: Long): FlingVelocity = parent?.onPreFling(available) ?: FlingVelocity(0L)
    open suspend fun onPostFling(consumed: Long, available: Long): FlingVelocity =
        parent?.onPostFling(consumed, available) ?: FlingVelocity(0L)
}

object NodeHelpers {
    const val bringIntoViewKind = 0x80000

    fun layoutNodeOf(node: DelegatableRef): LayoutNodeImpl? = node.node.layoutNode
    fun popNode(stack: NodeStack?): ModifierNodeImpl? = stack?.pop()
    fun coordinatesOf(node: DelegatableRef): View? = layoutNodeOf(node)?.view
    fun alignedBy(alignment: BoxAlignment): UiModifier = AlignModifier(alignment)

    fun bundleOf(vararg pairs: Pair<Any?, Any?>): Bundle = Bundle(pairs.size).apply {
        for (p in pairs) {
            val key = p.first as String
            when (val v = p.second) {
                null -> putString(key, null)
                is Boolean -> putBoolean(key, v)
                is Int -> putInt(key, v)
                is Long -> putLong(key, v)
                is Float -> putFloat(key, v)
                is Double -> putDouble(key, v)
                is String -> putString(key, v)
                is Parcelable -> putParcelable(key, v)
                is Serializable -> putSerializable(key, v)
                else -> throw IllegalArgumentException("Illegal value type ${v.javaClass.name} for key \"$key\"")
            }
        }
    }
}

object LayoutErrors {
    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
