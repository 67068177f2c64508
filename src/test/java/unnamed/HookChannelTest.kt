package unnamed

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.MainActivityTest.Companion.idle

/** Jobs 6 and 7: the module's hook side as the framework loads it, and the data channel to the app. */
@RunWith(RobolectricTestRunner::class)
class HookChannelTest {
    private val target = HookTarget(String::class.java.getMethod("length"))

    @Test
    fun wrapHookerCreatesHookersWithFreshIdsUnderTheSessionGuard() {
        val provider = YukiHook.load()!!
        assertTrue(YukiHook.isModuleActive)
        val first = provider.wrapHooker(target, 50, null, "a")!!
        val second = provider.wrapHooker(target, 50, null, "b")!!
        assertTrue(first.id, first.id!!.endsWith(":7:dynamic:0"))
        assertNotEquals(first.id, second.id)
        assertEquals(target, second.target)
        ((provider.typeface as Registry).guard as SessionGuard).retire()
        assertNull(provider.wrapHooker(target, 50, null, "c"))
        assertTrue(HostLog.snapshot().last().contains("retiring"))
    }

    @Test
    fun oversizedListArrivesWholeAndInOrderOnce() {
        val app: Application = RuntimeEnvironment.getApplication()
        YukiHook.load()
        val received = ArrayList<Any?>()
        ContextChannels.channelFor(app).await("big", { value: Any? -> received.add(value); UnitValue.INSTANCE })
        val big = ArrayList((0 until 40_000).map { "entry $it" })
        YukiHook.asHost { YukiHook.hostChannel!!.sendData(big, "big") }
        idle()
        assertEquals(1, received.size)
        assertEquals(big, received[0])
    }
}
