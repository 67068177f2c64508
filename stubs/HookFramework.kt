/*
 * Stand-in for the hook framework that loads the module into a hooked process (hooker API, registry,
 * session guard, framework log) and for the root/framework service that reports the module's
 * status and scope. Neither host can be had here. The hooked process shares the app's process:
 * YukiHook loads the module's own HookerProvider once per application and plays the hooked side
 * of the data channel with the project's channel code (UiSupport.fromModule true while it acts),
 * answering the in-memory log request with what was written through HostLog.
 */
package unnamed

import android.app.ActivityThread
import android.content.Context
import java.lang.reflect.Member

/** The hook API the framework hands the module; ViewModelProvider implements it. */
interface HookerProvider {
    fun wrapHooker(target: HookTarget?, priority: Int, hooker: Hooker?, name: String?): Hooker?
    fun highestPriority(): Int
    fun lowestPriority(): Int
    fun defaultPriority(): Int
}

/** The member a hooker attaches to. */
data class HookTarget(val member: Member)

/** A hook callback; the one wrapHooker creates carries its id, target, priority and the callback. */
open class Hooker(
    @JvmField val id: String? = null,
    @JvmField val target: HookTarget? = null,
    @JvmField val priority: Int = 0,
    @JvmField val callback: Hooker? = null,
    @JvmField val name: String? = null,
)

/** A module session's hookers; guard is the session's SessionGuard (or null). */
class Registry(@JvmField val guard: Any?) {
    @JvmField val hookers = ArrayList<Hooker>()
}

/** Held while hookers are created; a retiring session refuses it. */
class SessionGuard {
    private var retiring = false
    private var holders = 0

    fun acquire(): Boolean = synchronized(this) {
        if (!retiring) holders++
        !retiring
    }

    fun release() = synchronized(this) { holders-- }

    fun retire() = synchronized(this) { retiring = true }
}

/** The framework log; its in-memory part is what the log page asks for. */
object HostLog {
    private val entries = ArrayList<String>()

    @JvmStatic
    fun log(priority: String, message: String) {
        synchronized(entries) { entries.add(priority + ": " + message) }
    }

    @JvmStatic
    fun illegalArgument(message: String) = log("E", "IllegalArgumentException: " + message)

    @JvmStatic
    fun illegalState(message: String) = log("E", "IllegalStateException: " + message)

    @JvmStatic
    fun snapshot(): ArrayList<String> = synchronized(entries) { ArrayList(entries) }
}

object ModuleInfo {
    const val packageName = "xyz.thewhitedog9487.freeunlock"

    /** The module's scope as the framework service reports it ("system" = the framework, package "android"). */
    @JvmField val scope: MutableList<String> = mutableListOf("system")
}

object YukiHook {
    const val logsRequest = "yuki_logger_in_memory_data_get"

    private var host: Context? = null
    private var provider: ViewModelProvider? = null

    /** The hooked side's channel for the current load. */
    @JvmStatic
    var hostChannel: ViewModelProvider? = null
        private set

    /** Whether the module is enabled in the framework's manager; a disabled module is not loaded. */
    @JvmField var enabled = true

    /** Loaded into the system framework (package "android") only while "system" is in its scope. */
    val isModuleActive: Boolean get() = enabled && "system" in ModuleInfo.scope && load() != null

    /**
     * The module's HookerProvider as loaded into the hooked process of the current application;
     * a new application retires the previous session and loads the module again.
     */
    @JvmStatic
    fun load(): ViewModelProvider? = synchronized(this) {
        val app = AppContext.current() ?: return null
        if (host !== app) {
            ((provider?.typeface as Registry?)?.guard as SessionGuard?)?.retire()
            provider = ViewModelProvider().also {
                it.typeface = Registry(SessionGuard())
                it.factory = LinkedHashMap<HookIdKey, Int>()
            }
            hostChannel = asHost {
                ContextChannels.open(app, ContextChannels.hostPackage).also { channel ->
                    ViewModelProvider.registerWaitForListener(channel, logsRequest) {
                        asHost { channel.sendData(HostLog.snapshot(), ChannelKeys.logsResult) }
                    }
                }
            }
            host = app
            HostLog.log("I", "Loaded module " + ModuleInfo.packageName + " into " + ContextChannels.hostPackage)
        }
        provider
    }

    /** Runs block as the module inside the hooked process. */
    @JvmStatic
    fun <T> asHost(block: () -> T): T {
        val was = UiSupport.fromModule
        UiSupport.fromModule = true
        try {
            return block()
        } finally {
            UiSupport.fromModule = was
        }
    }
}

/** The root/framework service; reachable while the module is enabled, whatever its scope. */
class RootService private constructor() {
    companion object {
        private val service = RootService()

        @JvmStatic
        val instance: RootService? get() = if (YukiHook.enabled) service else null

        @JvmStatic
        fun ensureReady() {
            checkNotNull(instance) { "The framework service is not reachable" }
        }

        @JvmStatic
        fun scopes(): List<String> = ModuleInfo.scope

        /** Asks the framework to add name to the module's scope. */
        @JvmStatic
        fun requestScope(name: String) {
            if (name !in ModuleInfo.scope) ModuleInfo.scope.add(name)
        }
    }
}

object ServiceStatus {
    @JvmStatic
    fun isConnected(): Boolean = RootService.instance != null
}

/** The current process's application, found as a framework finds it. */
object AppContext {
    @JvmStatic
    fun current(): Context? = ActivityThread.currentApplication()
}

/** The class loader set on channel extras so that the wrapper can be unparceled. */
class ChannelClassLoader : ClassLoader(ChannelClassLoader::class.java.classLoader) {
    companion object {
        @JvmField var instance: ChannelClassLoader? = null
    }
}
