package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import unnamed.MainActivityTest.Companion.idle

/** The module's hook side as the framework loads it, and the data channel to the app. */
@RunWith(RobolectricTestRunner::class)
class HookChannelTest {
    private val target = HookTarget(String::class.java.getMethod("length"))
    private val app = RuntimeEnvironment.getApplication()
    private val limit = UiSupport.maxDataSize

    @After
    fun restore() {
        UiSupport.maxDataSize = limit
        YukiHook.enabled = true
    }

    /** Registers the app's listener on key (the log page's await), sends each value from the hooked side, returns what arrived. */
    private fun fromHookedSide(key: String, vararg values: Any?): List<Any?> {
        YukiHook.load()
        val received = ArrayList<Any?>()
        ContextChannels.channelFor(app).await(key) { received.add(it); Unit }
        for (value in values) YukiHook.asHost { YukiHook.hostChannel!!.sendData(value, key) }
        idle()
        return received
    }

    private fun broadcasts() = shadowOf(app).broadcastIntents.size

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

    /** Ids count per scope (the package being loaded, set on the loading thread) and per target. */
    @Test
    fun hookIdsCountPerScopeAndTarget() {
        val provider = YukiHook.load()!!
        val other = HookTarget(String::class.java.getMethod("isEmpty"))
        assertEquals("YukiHook:7:dynamic:0", provider.wrapHooker(target, 50, null, null)!!.id)
        assertEquals("YukiHook:7:dynamic:0", provider.wrapHooker(other, 50, null, null)!!.id)
        val scope = provider.context as ThreadLocal<String?>
        scope.set("com.example:ui")
        try {
            assertEquals("YukiHook:14:com.example:ui:0", provider.wrapHooker(target, 50, null, null)!!.id)
        } finally {
            scope.remove()
        }
        assertEquals("YukiHook:7:dynamic:1", provider.wrapHooker(target, 50, null, null)!!.id)
        assertEquals(2, (provider.typeface as Registry).hookers.count { it.target == target && it.id!!.contains("dynamic") })
    }

    /** What Home reads: module active, the framework service and its connection follow the framework's switch. */
    @Test
    fun moduleStatusFollowsTheFramework() {
        YukiHook.enabled = false
        assertFalse(YukiHook.isModuleActive)
        assertNull(RootService.instance)
        assertFalse(ServiceStatus.isConnected())
        YukiHook.enabled = true
        assertTrue(RootService.instance != null && ServiceStatus.isConnected())
        assertTrue("system" in RootService.scopes())
    }

    @Test
    fun oversizedListArrivesWholeAndInOrderOnce() {
        val big = ArrayList((0 until 40_000).map { "entry $it" })
        val received = fromHookedSide("big", big)
        assertTrue(broadcasts() > 1)
        assertEquals(listOf(big), received)
    }

    /** With a small limit each kind is split into several segments and joined again, once, whole. */
    @Test
    fun oversizedMapSetAndStringAreSplitAndJoined() {
        UiSupport.maxDataSize = 2000
        val map = LinkedHashMap((0 until 300).associate { "k$it" to it })
        val set = LinkedHashSet((0 until 300).map { "s$it" })
        // 3000 characters: pieces of 1000, the last one empty.
        val string = (0 until 3000).joinToString("") { ('a' + it % 26).toString() }
        for (value in listOf(map, set, string)) {
            val before = broadcasts()
            assertEquals(listOf(value), fromHookedSide("kind", value))
            assertTrue(value.javaClass.simpleName, broadcasts() - before > 2)
        }
    }

    /** Small values go whole; a listener registered again under its key replaces the old one, which hears nothing. */
    @Test
    fun eachDeliveryFiresTheCurrentCallbackOnce() {
        val stale = fromHookedSide("small")
        val received = fromHookedSide("small", listOf("one"), "two")
        assertEquals(listOf(listOf("one"), "two"), received)
        assertTrue(stale.isEmpty())
    }

    /** A value that can't be segmented is not sent; the log says why and how to send it. */
    @Test
    fun oversizedArrayIsNotSentAndIsLogged() {
        UiSupport.maxDataSize = 2000
        val before = broadcasts()
        assertTrue(fromHookedSide("array", IntArray(1000)).isEmpty())
        assertEquals(before, broadcasts())
        val log = ShadowLog.getLogsForTag("YukiHookAPI").last().msg
        assertTrue(log, log.contains("\"array\"") && log.contains("send those data using List type"))
    }
}
