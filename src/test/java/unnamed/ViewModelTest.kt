package unnamed

import android.content.Intent
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Models kept in the activity's store, and their saved-state handles. */
@RunWith(RobolectricTestRunner::class)
class ViewModelTest {
    class Counter(val handle: SavedStateHandle) : Model()
    class Plain : Model()

    /** The activity's provider; with owners, the owner extras that obtainSavedStateViewModel builds too. */
    private fun provider(activity: ComponentHostActivity, owners: Boolean = true): ViewModelProvider {
        val extras = MutableExtras(EmptyExtras.instance)
        if (owners) {
            extras.map[UiSupport.savedStateRegistryOwnerKey] = activity
            extras.map[UiSupport.viewModelStoreOwnerKey] = activity
            activity.intent?.extras?.let { extras.map[UiSupport.savedStateArgsKey] = it }
        }
        return ViewModelProvider(activity.viewModelStore(), activity.defaultFactory(), extras)
    }

    private fun counter(controller: ActivityController<MainActivity>, owners: Boolean = true) =
        provider(controller.get(), owners).getModel(Counter::class, "counter") as Counter

    /** A new activity with a new store, as after the process was killed: only the saved state is left. */
    private fun afterProcessDeath(controller: ActivityController<MainActivity>): ActivityController<MainActivity> {
        val saved = Bundle()
        controller.saveInstanceState(saved)
        return Robolectric.buildActivity(MainActivity::class.java).setup(saved)
    }

    @Test
    fun sameModelFromOneOwnerAndHandleRestoredAfterRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = counter(controller)
        assertSame(first, counter(controller))
        assertNotSame(first, provider(controller.get()).getModel(Counter::class, "other"))
        first.handle["count"] = 5
        val restored = counter(afterProcessDeath(controller))
        assertNotSame(first, restored)
        assertEquals(5, restored.handle["count"])
    }

    /**
     * A configuration change keeps the model; the handle keeps being saved by the new activity, for
     * handles made by createSavedStateHandle (owner extras) and for those a HandleController registers.
     */
    @Test
    fun handleSurvivesRecreateAndLaterProcessDeath() {
        for (owners in listOf(true, false)) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            val model = counter(controller, owners)
            model.handle["count"] = 1
            controller.recreate()
            assertSame(owners.toString(), model, counter(controller, owners))
            model.handle["count"] = 2
            controller.recreate()
            assertEquals(owners.toString(), 2, counter(afterProcessDeath(controller), owners).handle["count"])
        }
    }

    /** The launching intent's extras are the handle's defaults; a restored value wins over them. */
    @Test
    fun intentExtrasAreDefaultsUnderRestoredValues() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("count", 3).putExtra("name", "start")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val model = counter(controller)
        assertEquals(3, model.handle["count"])
        model.handle["count"] = 4
        val saved = Bundle()
        controller.saveInstanceState(saved)
        val restored = counter(Robolectric.buildActivity(MainActivity::class.java, intent).setup(saved)).handle
        assertEquals(listOf(4, "start"), listOf(restored["count"], restored["name"]))
    }

    /** A model of another class under the key is replaced, and the displaced one is cleared. */
    @Test
    fun modelOfAnotherClassIsReplacedAndCleared() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val plain = provider(controller.get()).getModel(Plain::class, "counter")
        var closed = false
        plain.impl.closeables["probe"] = AutoCloseable { closed = true }
        val model = counter(controller)
        assertTrue(closed)
        assertSame(model, controller.get().viewModelStore().models["counter"])
    }
}
