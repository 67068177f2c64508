/*
 * Drives the home page's status card in a Robolectric activity. It either composes HomeContent
 * over a SystemStatusState that the test owns, or launches MainActivity and lets it compose its
 * own screen. Each check finds a status text, climbs to the enclosing view whose background is a
 * GradientDrawable, and reads that drawable's colour or the view's clickability. One test changes
 * the shared module scope and restores it in a finally block, so later tests still see "system".
 */
package unnamed

import android.graphics.drawable.GradientDrawable
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.MainActivityTest.Companion.find
import unnamed.MainActivityTest.Companion.idle

/** The home page's status card, composed by the project's HomeContent inside its theme. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Built lazily, so the activity only exists once show() or card() first touches it. The scope
     * test depends on this: it removes "system" before its first card() call creates the activity.
     */
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    /**
     * Handed to HomeContent in show(), so writing moduleState here drives the composed card.
     */
    private val state = SystemStatusState()

    private fun show() {
        UiComposer.setContent(activity) { c, _ ->
            ThemeParts.AppTheme(false, false, { c2, _ -> UiSupport.HomeContent(state, EmptyModifier.INSTANCE, c2 as UiComposer, 0); Unit },
                c as UiComposer, 0)
            Unit
        }
        // Drains the main looper so composition has run before any view lookup.
        idle()
    }

    /** The card around a status text: its background colour and whether it takes clicks. */
    private fun card(text: String): View {
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("no '$text' on screen")
        // Climbs parents until a background is a GradientDrawable, i.e. the card itself rather
        // than the text inside it.
        while (view.background !is GradientDrawable) view = view.parent as View
        return view
    }

    /**
     * Reads the fill's default colour as an ARGB int. The !! fails if the drawable was given no
     * colour list.
     */
    private fun colorOf(view: View) = (view.background as GradientDrawable).color!!.defaultColor

    @Test
    fun statusCardColoursFollowModuleStatus() {
        val palette = ColorPalette()
        show()
        // Before moduleState holds a value, the card shows the unknown text on the highest surface
        // container colour. Setting false and then true switches it to the error and primary
        // containers, each after idle() lets recomposition run.
        assertEquals(palette.surfaceContainerHighest.toInt(), colorOf(card("Module status unknown")))
        state.moduleState.value = false
        idle()
        assertEquals(palette.errorContainer.toInt(), colorOf(card("Module inactive")))
        state.moduleState.value = true
        idle()
        assertEquals(palette.primaryContainer.toInt(), colorOf(card("Module active")))
    }

    /** From the launcher with "system" out of the module's scope: the card asks for it once. */
    @Test
    fun statusCardRequestsTheSystemScopeFromTheStart() {
        ModuleInfo.scope.remove("system")
        try {
            val card = card("Module inactive")
            assertEquals(ColorPalette().errorContainer.toInt(), colorOf(card))
            assertTrue(card.isClickable)
            assertTrue(find(card, "Tap to add the system scope") != null)
            card.performClick()
            idle()
            assertTrue(ModuleInfo.scope.contains("system"))
            assertFalse(card("Module inactive").isClickable)
            val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            idle()
            assertTrue(find(next.window.decorView, "Module active") != null)
        } finally {
            if ("system" !in ModuleInfo.scope) ModuleInfo.scope.add("system")
        }
    }
}
