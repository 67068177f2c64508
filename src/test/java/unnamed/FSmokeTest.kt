package unnamed

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FSmokeTest {
    fun dump(v: View, d: Int = 0, out: StringBuilder = StringBuilder()): StringBuilder {
        out.append("  ".repeat(d)).append(v.javaClass.simpleName)
        if (v is TextView) out.append(" '").append(v.text).append("'")
        if (v.visibility != View.VISIBLE) out.append(" vis=").append(v.visibility)
        out.append(" ").append(v.width).append("x").append(v.height)
        if (v is ListView) out.append(" items=").append(v.adapter?.count)
        out.append("\n")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), d + 1, out)
        return out
    }
    fun find(v: View, pred: (View) -> Boolean): View? {
        if (pred(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), pred)?.let { return it }
        return null
    }
    fun idle() { repeat(5) { shadowOf(Looper.getMainLooper()).idle() } }

    @Test
    fun run() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        idle()
        val root = a.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); root.layout(0,0,1080,1920)
        println("HOME\n" + dump(root))
        find(root) { it is TextView && it.text == "Log History" }!!.performClick()
        idle(); root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); root.layout(0,0,1080,1920); idle()
        println("LOGS\n" + dump(root))
        find(root) { it is TextView && it.text == "About" }!!.performClick()
        idle()
        println("ABOUT\n" + dump(root))
    }
}
