/*
 * Launches MainActivity under Robolectric with native graphics and checks the screen through its
 * view tree. The tests cover the title and tabs, the About page's facts and link intent, a swipe
 * to the next page, and hiding Log History when the framework reports the module inactive. The
 * companion's idle, texts, find and click helpers are imported by other test classes, so changing
 * their search order or results affects those tests too. Setting the system property "screenshot"
 * also renders the start screen at 1080x2280 and writes it to that path as a PNG.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The README's start: the launcher activity shows MainScreen with its pages. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @Test
    fun startShowsMainScreen() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val root = activity.window.decorView
        val texts = texts(root)
        println("Screen texts: $texts")
        assertTrue(texts.toString(), texts.containsAll(listOf("FreeUnlock", "Home", "Log History", "About", "Module active")))
        // the three tabs share the row
        assertEquals(root.width.toFloat(), find(root, "Home")!!.width * 3f, 3f)
        System.getProperty("screenshot")?.let { path ->
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2280, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, 1080, 2280)
            val bitmap = Bitmap.createBitmap(1080, 2280, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    /** Through the tabs: the About tab shows the app's facts and its links open a browser. */
    @Test
    fun aboutTabShowsFactsAndOpensLinks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        click(activity, "About")
        val texts = texts(activity.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Version name: 1.3", "Version code: 4", "Minimum SDK: Android Oreo (26)",
            "Target SDK: Android Upside Down Cake (34)", "System version: Android 15 Vanilla Ice Cream (35)", "Source code", "Report a bug")))
        // texts() does not skip hidden views, so this requires the Home page to be absent from the
        // tree, not merely off screen.
        assertTrue(texts.toString(), "Module active" !in texts)
        click(activity, "Report a bug")
        // The link click must start a VIEW intent for the issue page rather than navigate inside
        // the app.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://source.example/project/issues", intent.dataString)
        click(activity, "Home")
        assertTrue(texts(activity.window.decorView).contains("Module active"))
    }

    @Test
    fun swipeMovesBetweenPages() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val at = IntArray(2).also { find(activity.window.decorView, "Module active")!!.getLocationInWindow(it) }
        val y = at[1].toFloat()
        val w = activity.window.decorView.width
        // Down at 90% of the width, move to 50%, up at 10%, all at the status text's height. This
        // right-to-left drag should leave Home for the log page.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.1f)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, action, x * w, y, 0))
        }
        idle()
        val texts = texts(activity.window.decorView)
        assertTrue(texts.toString(), "Module active" !in texts && texts.any { it.startsWith("I: Loaded module") })
    }

    @Test
    fun logHistoryIsOfferedOnlyWhileTheModuleIsActive() {
        // enabled is a shared static switch, so the finally block restores it for later tests.
        YukiHook.enabled = false
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()
            val texts = texts(activity.window.decorView)
            assertTrue(texts.toString(), texts.containsAll(listOf("Home", "About", "Module inactive")) && "Log History" !in texts)
        } finally {
            YukiHook.enabled = true
        }
    }

    companion object {
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /**
         * Collects every TextView's text depth-first, including views that are not shown.
         */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString())
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /**
         * Returns the first exact text match in depth-first order, or null when none exists.
         */
        fun find(view: View, text: String): TextView? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
            else -> null
        }

        /** Clicks the nearest clickable view around the text, as a finger on it would. */
        fun click(activity: Activity, text: String) {
            var view: View = find(activity.window.decorView, text) ?: throw AssertionError("no '$text' on screen")
            // Climbs from the text to the nearest clickable ancestor, since the label itself
            // usually is not the clickable view.
            while (!view.isClickable) view = view.parent as View
            view.performClick()
            idle()
        }
    }
}
