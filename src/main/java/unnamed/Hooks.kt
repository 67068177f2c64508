/*
 * The hook side's own types around ViewModelProvider's hook role: the hooker factory, the hook-id
 * counter key and the thread-local scope.
 */
package unnamed

/** Hook ids count per scope and target. */
data class HookIdKey(val scope: String, val target: HookTarget?)

/** The scope (package being loaded) of the current thread; unset means "dynamic". */
class HookScopeLocal(owner: ViewModelProvider, mode: Byte) : ThreadLocal<String?>()

/** Creates the hooker with a fresh hook id and records it in the provider's registry. */
class HookerFactory(
    private val provider: ViewModelProvider,
    private val target: HookTarget?,
    private val priority: Int,
    private val hooker: Hooker?,
    private val name: String?,
) {
    fun create(): Hooker {
        val created = Hooker(provider.nextHookId(target), target, priority, hooker, name)
        val registry = provider.typeface as Registry
        synchronized(registry.hookers) { registry.hookers.add(created) }
        HostLog.log("I", "Hooked " + target?.member + " as " + created.id + (if (name != null) " ($name)" else ""))
        return created
    }
}
