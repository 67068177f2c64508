/*
 * Opens MainActivity, registers hooks through the module's HookerProvider so the hooked side logs
 * them, then switches to the Log History tab. It checks the listed entries, the empty message, the
 * four toolbar actions and the scroll buttons. Views come from walking the whole decor tree and
 * keeping only shown ones, so pages off screen are ignored. Save is answered with a content URI
 * whose output stream the test registers; share is read from the chooser's wrapped send intent.
 * Each click is followed by idle() so the log round trip and recomposition finish first.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream

/** The Log History page, reached by its tab, asks the hooked side for its in-memory logs. */
@RunWith(RobolectricTestRunner::class)
class LogHistoryTest {
    /**
     * Runs queued main-looper work, which is where the page's log request and its reply are
     * handled.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first with the parent before its children, so results follow layout order.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    private fun Activity.views() = all(window.decorView).filter { it.isShown }
    private fun Activity.texts() = views().filterIsInstance<TextView>().map { it.text.toString() }
    /**
     * Null when no ListView is shown, which the clear test uses to detect the empty state. It is
     * also null if more than one list is shown.
     */
    private fun Activity.list() = views().filterIsInstance<ListView>().singleOrNull()
    /**
     * Reads items from the adapter rather than from visible rows, so entries scrolled off screen
     * are included.
     */
    private fun Activity.entries() = list()?.let { l -> (0 until l.adapter.count).map { l.adapter.getItem(it).toString() } } ?: emptyList()

    /** The toolbar's icon buttons in row order: refresh, clear, save, share. */
    private fun Activity.toolbar() = views().filterIsInstance<ImageButton>().take(4)

    /** Hooks `count` methods through the module's own HookerProvider (each hook is logged), then opens Log History. */
    private fun openLogHistory(count: Int = 1): Activity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val provider: HookerProvider = YukiHook.load()!!
        // Each call hooks String.length with its own tag, len0, len1 and so on, and each produces
        // a "Hooked" log line ending in that tag in parentheses.
        repeat(count) { provider.wrapHooker(HookTarget(String::class.java.getMethod("length")), 50, null, "len$it") }
        val tabs = activity.views().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(tabs.toString(), tabs.containsAll(listOf("Home", "Log History", "About")))
        // Picks the first shown TextView reading "Log History", which is the tab in the row
        // checked just above.
        activity.views().filterIsInstance<TextView>().first { it.text == "Log History" }.performClick()
        idle()
        return activity
    }

    @Test
    fun pageRequestsAndListsHookedSideLogs() {
        val activity = openLogHistory()
        val entries = activity.entries()
        // The load line names the module's package and the android process. A hook line names the
        // method and ends with its tag.
        assertTrue(entries.toString(), entries.any { it == "I: Loaded module ${ModuleInfo.packageName} into android" })
        assertTrue(entries.toString(), entries.any { it.startsWith("I: Hooked ") && it.contains("String.length()") && it.endsWith("(len0)") })
        assertFalse(activity.texts().contains(activity.getString(xyz.thewhitedog9487.freeunlock.R.string.LogHistory_Empty)))
    }

    @Test
    fun clearShowsEmptyMessageAndRefreshAsksAgain() {
        val activity = openLogHistory()
        val before = activity.entries()
        assertTrue(before.isNotEmpty())
        activity.toolbar()[1].performClick() // clear
        idle()
        assertEquals(null, activity.list())
        assertTrue(activity.texts().toString(), activity.texts().contains("No logs yet"))
        YukiHook.load()!!.wrapHooker(HookTarget(String::class.java.getMethod("isEmpty")), 50, null, "later")
        activity.toolbar()[0].performClick() // refresh
        idle()
        val after = activity.entries()
        // The earlier entries return as the prefix after refresh, so clear empties only the page's
        // list while the hooked side keeps its logs, and the new hook is appended last.
        assertEquals(before, after.take(before.size))
        assertTrue(after.toString(), after.last().endsWith("(later)"))
        assertFalse(activity.texts().contains("No logs yet"))
    }

    @Test
    fun saveWritesLogsIntoTheCreatedDocument() {
        val activity = openLogHistory()
        val name = UiSupport.logFileName()
        activity.toolbar()[2].performClick() // save
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("save started no activity for a result", started)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        assertTrue(started.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals("text/plain", started.intent.type)
        val title = started.intent.getStringExtra(Intent.EXTRA_TITLE)!!
        assertTrue(title, Regex("FreeUnlock-\\d{8}-\\d{6}\\.txt").matches(title))
        // The first 20 characters are "FreeUnlock-" (11), the eight-digit date (19) and the dash
        // (20). Only the time after them may differ if a second passes between the two calls.
        assertEquals(name.substring(0, 20), title.substring(0, 20)) // same prefix and date as logFileName()
        val uri = Uri.parse("content://documents/" + title)
        val written = ByteArrayOutputStream()
        // Registering the stream makes the shadow content resolver return it when the page opens
        // this uri for writing.
        shadowOf(activity.contentResolver).registerOutputStream(uri, written)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        // The file holds the list's entries joined by newlines, with no trailing newline.
        assertEquals(activity.entries().joinToString("\n"), written.toString())
        assertTrue(written.toString().contains("(len0)"))
    }

    @Test
    fun cancelledSaveWritesNothing() {
        val activity = openLogHistory()
        activity.toolbar()[2].performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        val uri = Uri.parse("content://documents/cancelled.txt")
        val written = ByteArrayOutputStream()
        shadowOf(activity.contentResolver).registerOutputStream(uri, written)
        // A cancelled result must write nothing, even though its intent carries a data uri.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, Intent().setData(uri))
        idle()
        assertEquals(0, written.size())
    }

    @Test
    fun shareSendsLogsThroughChooserTitledShareLogs() {
        val activity = openLogHistory()
        activity.toolbar()[3].performClick() // share
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share logs", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString())
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(activity.entries().joinToString("\n"), send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun scrollButtonsMoveTheLongListToItsEnds() {
        // 80 hooks plus the load line make the list overflow, so two scroll buttons appear after
        // the four toolbar buttons.
        val activity = openLogHistory(count = 80)
        val list = activity.list()!!
        val count = list.adapter.count
        assertTrue("$count", count > 80)
        val scroll = activity.views().filterIsInstance<ImageButton>().drop(4)
        assertEquals("scroll up and down buttons shown for a list that overflows", 2, scroll.size)
        assertFalse("up is disabled at the top", scroll[0].isEnabled)
        assertTrue("down is enabled at the top", scroll[1].isEnabled)
        scroll[1].performClick() // down
        idle()
        // Down jumps to the last item and then disables itself. Up returns to item 0 and disables
        // itself in the same way.
        assertEquals(count - 1, list.lastVisiblePosition)
        assertTrue(scroll[0].isEnabled)
        assertFalse(scroll[1].isEnabled)
        scroll[0].performClick() // up
        idle()
        assertEquals(0, list.firstVisiblePosition)
        assertFalse(scroll[0].isEnabled)
    }
}
