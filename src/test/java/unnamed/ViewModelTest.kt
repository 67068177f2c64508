package unnamed

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 8: models kept in the activity's store, and their saved-state handles. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    class Counter(val handle: SavedStateHandle) : Model()

    /** The activity's provider, with the owner extras that obtainSavedStateViewModel builds too. */
    private fun provider(activity: ComponentHostActivity): ViewModelProvider {
        val extras = MutableExtras(EmptyExtras.instance)
        extras.map[UiSupport.savedStateRegistryOwnerKey] = activity
        extras.map[UiSupport.viewModelStoreOwnerKey] = activity
        return ViewModelProvider(activity.viewModelStore(), activity.defaultFactory(), extras)
    }

    @Test
    fun sameModelFromOneOwnerAndHandleRestoredAfterRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = provider(controller.get()).getModel(Counter::class, "counter") as Counter
        assertSame(first, provider(controller.get()).getModel(Counter::class, "counter"))
        assertNotSame(first, provider(controller.get()).getModel(Counter::class, "other"))
        first.handle["count"] = 5
        val saved = Bundle()
        controller.saveInstanceState(saved)
        // A new activity with a new store, as after the process was killed: only saved state is left.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup(saved).get()
        val restored = provider(again).getModel(Counter::class, "counter") as Counter
        assertNotSame(first, restored)
        assertEquals(5, restored.handle["count"])
    }
}
