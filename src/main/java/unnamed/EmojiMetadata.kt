/*
 * The emoji metadata table reader (flatbuffer tables) and its codepoint trie, plus the text
 * layout helpers of the ellipsis paddings.
 */
package unnamed

import android.text.Layout
import android.util.SparseArray
import java.nio.ByteBuffer

/** A flatbuffer table at position in buffer. */
open class FlatbufferTable(@JvmField val buffer: ByteBuffer, @JvmField val position: Int) {
    /** The offset of a field slot from the table start, read through the vtable; 0 when absent. */
    fun offset(slot: Int): Int {
        val vtable = position - buffer.getInt(position)
        return if (slot < buffer.getShort(vtable)) buffer.getShort(vtable + slot).toInt() else 0
    }
}

/** The index-th item of a ViewModelProvider's metadata list (its store). */
class EmojiMetadataItem(private val provider: ViewModelProvider, private val index: Int) {
    fun metadataItem(): FlatbufferTable {
        val list = provider.store as FlatbufferTable
        val buffer = list.buffer
        val field = list.offset(6) + list.position
        val element = field + buffer.getInt(field) + 4 + index * 4
        return FlatbufferTable(buffer, element + buffer.getInt(element))
    }

    /** The i-th codepoint of the item's sequence (slot 16). */
    fun codepointAt(i: Int): Int {
        val item = metadataItem()
        val buffer = item.buffer
        val field = item.offset(16) + item.position
        return buffer.getInt(field + buffer.getInt(field) + 4 + i * 4)
    }
}

/** A codepoint trie node; a node reached by a whole sequence holds its marker. */
class TrieNode(capacity: Int) {
    private val children = SparseArray<TrieNode>(capacity)
    private var marker: EmojiMetadataItem? = null

    /** Inserts marker along its codepoints start..end. */
    fun put(marker: EmojiMetadataItem, start: Int, end: Int) {
        val codepoint = marker.codepointAt(start)
        val node = children.get(codepoint) ?: TrieNode(1).also { children.put(codepoint, it) }
        if (end > start) node.put(marker, start + 1, end) else node.marker = marker
    }
}

object AlignmentMapping {
    /** Layout.Alignment ordinal -> switch case; ALIGN_CENTER is case 1, the others 0. */
    @JvmField
    val caseByOrdinal =
        IntArray(Layout.Alignment.values().size).also { it[Layout.Alignment.ALIGN_CENTER.ordinal] = 1 }
}
