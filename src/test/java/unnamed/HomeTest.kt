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

/** Job 2: the home page's status card, composed by the project's HomeContent inside its theme. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val state = SystemStatusState()

    private fun show() {
        UiComposer.setContent(activity) { c, _ ->
            ThemeParts.AppTheme(false, false, { c2, _ -> UiSupport.HomeContent(state, EmptyModifier.INSTANCE, c2 as UiComposer, 0); Unit },
                c as UiComposer, 0)
            Unit
        }
        idle()
    }

    /** The card around a status text: its background colour and whether it takes clicks. */
    private fun card(text: String): View {
        var view: View = find(activity.window.decorView, text) ?: throw AssertionError("no '$text' on screen")
        while (view.background !is GradientDrawable) view = view.parent as View
        return view
    }

    private fun colorOf(view: View) = (view.background as GradientDrawable).color!!.defaultColor

    @Test
    fun statusCardColoursFollowModuleStatus() {
        val palette = ColorPalette()
        show()
        assertEquals(palette.surfaceContainerHighest.toInt(), colorOf(card("Module status unknown")))
        state.moduleState.value = false
        idle()
        assertEquals(palette.errorContainer.toInt(), colorOf(card("Module inactive")))
        state.moduleState.value = true
        idle()
        assertEquals(palette.primaryContainer.toInt(), colorOf(card("Module active")))
    }

    @Test
    fun statusCardTogglesOnlyWhenEveryFactAllows() {
        ModuleInfo.scope.remove("system")
        try {
            state.moduleState.value = false
            state.featureState.value = true
            show()
            // Without the framework service the system scope is unknown: no toggling.
            assertFalse(card("Module inactive").isClickable)
            state.serviceState.value = RootService.instance
            idle()
            val card = card("Module inactive")
            assertTrue(card.isClickable)
            assertTrue(find(card, "Tap to add the system scope") != null)
            card.performClick()
            idle()
            assertTrue(ModuleInfo.scope.contains("system"))
            assertFalse(card("Module inactive").isClickable)
            assertTrue(find(activity.window.decorView, "Scope request: not possible") != null)
        } finally {
            if ("system" !in ModuleInfo.scope) ModuleInfo.scope.add("system")
        }
    }
}
