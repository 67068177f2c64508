/*
 * Stand-in for the AndroidX host side (androidx.activity ComponentActivity, lifecycle-runtime's
 * registry, savedstate's registry, the activity result registry and Compose's
 * rememberLauncherForActivityResult pieces). The lifecycle types are lifecycle-common's own.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.UUID

/** The activity's lifecycle; `state` moves with each handled event and observers hear it. */
class LifecycleImpl(private val owner: LifecycleOwner) : Lifecycle() {
    var state: Lifecycle.State = Lifecycle.State.INITIALIZED
    private val observers = ArrayList<LifecycleEventObserver>()
    override val currentState: Lifecycle.State get() = state
    override fun addObserver(observer: LifecycleObserver) { observers.add(observer as LifecycleEventObserver) }
    override fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }

    fun handle(event: Event) {
        state = event.targetState
        for (observer in observers.toList()) observer.onStateChanged(owner, event)
    }
}

/** Saved-state registry: providers (key to a bundle supplier) saved together, restored by key. */
class StateRegistry {
    private val providers = LinkedHashMap<String, () -> Bundle>()
    private var restored: Bundle? = null

    fun registerProvider(key: String, provider: () -> Bundle) { providers[key] = provider }

    /** The provider registered under key (it stays registered). */
    fun getSavedStateProvider(key: String): Any? = providers[key]

    /** The bundle restored under key, handed out once. */
    fun consumeRestoredState(key: String): Bundle? {
        val state = restored?.getBundle(key)
        restored?.remove(key)
        return state
    }

    /** Marks the next recreation so the activity re-attaches the handle controllers of its models. */
    fun runOnNextRecreation() { providers[RECREATOR_KEY] = { Bundle() } }

    fun performRestore(state: Bundle?) { restored = state }

    // Restored entries nobody consumed are kept, next to what the providers save now.
    fun performSave(): Bundle {
        val out = Bundle()
        restored?.let { out.putAll(it) }
        for ((key, provider) in providers) out.putBundle(key, provider())
        return out
    }

    companion object {
        const val RECREATOR_KEY = "androidx.savedstate.Restarter"
    }
}

/** Waits for ON_START, then arranges the re-attach on the next recreation (mode 1). */
class RecreatorObserver(private val lifecycle: LifecycleImpl, private val registry: StateRegistry, private val mode: Byte) :
    LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            lifecycle.removeObserver(this)
            registry.runOnNextRecreation()
        }
    }
}

interface ViewModelStoreOwner { fun viewModelStore(): ModelStore }
interface HasDefaultViewModelProviderFactory { fun defaultFactory(): ModelFactory }
interface SavedStateRegistryOwner { fun savedStateRegistry(): StateRegistry }

/** An owner of an activity result registry (ComponentHostActivity.activityResultRegistry). */
interface ActivityResultRegistryOwner

open class ComponentHostActivity : Activity(), LifecycleOwner, ViewModelStoreOwner, HasDefaultViewModelProviderFactory,
    SavedStateRegistryOwner, ActivityResultRegistryOwner {
    override val lifecycle = LifecycleImpl(this)
    private val registry = StateRegistry()
    private var store: ModelStore? = null
    val activityResultRegistry = ResultRegistry()

    // The store outlives configuration changes through the non-configuration instance.
    override fun viewModelStore(): ModelStore =
        store ?: (lastNonConfigurationInstance as ModelStore? ?: ModelStore()).also { store = it }

    override fun savedStateRegistry() = registry
    override fun defaultFactory(): ModelFactory = StateModelFactory(registry, lifecycle, intent?.extras)
    override fun onRetainNonConfigurationInstance(): Any = viewModelStore()

    override fun onCreate(savedInstanceState: Bundle?) {
        // ensureViewModelStore: the retained store can be read only until the activity resumes.
        viewModelStore()
        registry.performRestore(savedInstanceState?.getBundle(SAVED_KEY))
        // enableSavedStateHandles
        if (registry.getSavedStateProvider(HandlesProvider.KEY) == null) {
            registry.registerProvider(HandlesProvider.KEY, HandlesProvider(registry, this))
        }
        if (registry.consumeRestoredState(StateRegistry.RECREATOR_KEY) != null) {
            for (model in viewModelStore().models.values) UiSupport.attachHandleController(model, registry, lifecycle)
        }
        super.onCreate(savedInstanceState)
        lifecycle.handle(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() { super.onStart(); lifecycle.handle(Lifecycle.Event.ON_START) }
    override fun onResume() { super.onResume(); lifecycle.handle(Lifecycle.Event.ON_RESUME) }
    override fun onPause() { lifecycle.handle(Lifecycle.Event.ON_PAUSE); super.onPause() }
    override fun onStop() { lifecycle.handle(Lifecycle.Event.ON_STOP); super.onStop() }

    override fun onDestroy() {
        lifecycle.handle(Lifecycle.Event.ON_DESTROY)
        if (!isChangingConfigurations) store?.clear()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(SAVED_KEY, registry.performSave())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!activityResultRegistry.dispatch(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    /** Result callbacks by launcher key; launch starts the contract's activity for a result. */
    inner class ResultRegistry {
        private val callbacks = HashMap<String, Callback1>()
        private val pending = HashMap<Int, String>()

        fun register(key: String, callback: Callback1) { callbacks[key] = callback }
        fun unregister(key: String) { callbacks.remove(key) }

        // The only contract is TaggedObject(6): create a document, input = its file name.
        fun launch(key: String, contract: TaggedObject, input: Any?) {
            val requestCode = key.hashCode() and 0xffff
            pending[requestCode] = key
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("text/plain").putExtra(Intent.EXTRA_TITLE, input as String)
            @Suppress("DEPRECATION")
            startActivityForResult(intent, requestCode)
        }

        // The created document's Uri, or null when cancelled.
        fun dispatch(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            val key = pending.remove(requestCode) ?: return false
            callbacks[key]?.invoke(if (resultCode == RESULT_OK) data?.data else null)
            return true
        }
    }

    companion object {
        const val SAVED_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"
    }
}

/** Generates a launcher key once (the rememberSaveable initializer). */
class KeyFactory(private val mode: Byte) : Action {
    override fun invoke(): Any? = UUID.randomUUID().toString()
}

/** The registration a launcher launches through, set while registered. */
class LauncherHolder {
    var registry: ComponentHostActivity.ResultRegistry? = null
    var key: String? = null
    var contract: TaggedObject? = null

    fun launch(input: Any?) = registry!!.launch(key!!, contract!!, input)

    fun unregister() {
        registry?.unregister(key!!)
        registry = null
    }
}

/** The remembered launcher; launch(input) starts the registered contract with input. */
class ManagedLauncher(private val holder: LauncherHolder) {
    fun launch(input: Any?) = holder.launch(input)
}

/** The disposable effect's body: registers the result callback and returns the disposer. */
class RegisterEffect(
    private val holder: LauncherHolder,
    private val registry: ComponentHostActivity.ResultRegistry,
    private val key: String,
    private val contract: TaggedObject,
    private val currentCallback: StateValue,
    private val mode: Byte,
) : Callback1 {
    override fun invoke(scope: Any?): Any? {
        registry.register(key) { result -> (currentCallback.value as Callback1).invoke(result) }
        holder.registry = registry
        holder.key = key
        holder.contract = contract
        return { holder.unregister() }
    }
}
