/*
 * Stand-in for androidx lifecycle-viewmodel and lifecycle-viewmodel-savedstate: models, their
 * store, factories, creation extras and saved-state handles. The provider itself is the app's
 * ViewModelProvider (model role).
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.reflect.KClass

fun ViewModelProvider.get(modelClass: KClass<*>, key: String): Model = getModel(modelClass, key)

/** A lock, and in a model the closeables kept by tag. */
class KeyToken(val tag: Byte) {
    val lock: Any get() = this
    val closeables = HashMap<String, AutoCloseable>()
}

open class Model {
    @JvmField
    val impl = KeyToken(0)

    fun clear() = synchronized(impl.lock) {
        for (closeable in impl.closeables.values) closeable.close()
        impl.closeables.clear()
    }
}

class ModelStore {
    val models = HashMap<String, Model>()

    fun clear() {
        for (model in models.values) model.clear()
        models.clear()
    }
}

interface ModelFactory {
    fun create(modelClass: Class<*>): Model =
        throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
    fun create(modelClass: Class<*>, extras: Extras): Model = create(modelClass)
    fun create(modelClass: KClass<*>, extras: Extras): Model = create(modelClass.java, extras)
}

open class Extras {
    @JvmField
    val map: MutableMap<Any, Any?> = LinkedHashMap()
}

class EmptyExtras private constructor() : Extras() {
    companion object {
        @JvmField
        val instance = EmptyExtras()
    }
}

class MutableExtras(initial: Extras) : Extras() {
    val values get() = map

    init {
        map.putAll(initial.map)
    }
}

class ExtrasKey(val tag: Byte)
class BundleExtrasKey(val tag: Byte)

object ExtrasKeys {
    /** The key string getModel was asked for. */
    @JvmField
    val MODEL_KEY = ExtrasKey(30)
}

object FactoryKeys {
    @JvmField
    val applicationKey = ExtrasKey(31)
}

/**
 * Builds models with a (SavedStateHandle) constructor, else with the no-arg one. With owner extras
 * the handle comes from createSavedStateHandle; otherwise a HandleController kept in the model
 * saves it into registry (the reused-model path of getModel re-attaches it).
 */
class StateModelFactory(val registry: StateRegistry, val lifecycle: LifecycleImpl?, private val defaultArgs: Bundle?) : ModelFactory {
    override fun create(modelClass: Class<*>, extras: Extras): Model {
        val constructor = modelClass.constructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(SavedStateHandle::class.java)) }
            ?: return modelClass.getConstructor().newInstance() as Model
        if (extras.map[UiSupport.savedStateRegistryOwnerKey] != null && extras.map[UiSupport.viewModelStoreOwnerKey] != null) {
            return constructor.newInstance(UiSupport.createSavedStateHandle(MutableExtras(extras))) as Model
        }
        val key = extras.map[ExtrasKeys.MODEL_KEY] as String
        val controller = HandleController(key, HandleFactory.create(registry.consumeRestoredState(key), defaultArgs))
        val model = constructor.newInstance(controller.handle) as Model
        model.impl.closeables[HandleController.TAG] = controller
        StateHandles.attachIfNeeded(model, registry, lifecycle!!)
        return model
    }
}

class SavedStateHandlesVMFactory : ModelFactory {
    override fun create(modelClass: Class<*>): Model = HandlesViewModel()
}

/** The handles created by createSavedStateHandle, by model key. */
class HandlesViewModel : Model() {
    val handles = LinkedHashMap<String, SavedStateHandle>()
}

/** Saves every handle of the owner's HandlesViewModel under its key (enableSavedStateHandles). */
class HandlesProvider(private val registry: StateRegistry, private val owner: ViewModelStoreOwner) : () -> Bundle {
    var restoredState: Bundle? = null
    private var restored = false

    fun restoreState() {
        if (!restored) {
            restoredState = registry.consumeRestoredState(KEY)
            restored = true
        }
    }

    override fun invoke(): Bundle {
        restoreState()
        val out = Bundle()
        restoredState?.let { out.putAll(it) }
        for ((key, handle) in UiSupport.obtainSavedStateViewModel(owner).handles) out.putBundle(key, handle.saveState())
        return out
    }

    companion object {
        const val KEY = "androidx.lifecycle.internal.SavedStateHandlesProvider"
    }
}

class SavedStateHandle(private val values: MutableMap<String, Any?> = LinkedHashMap()) {
    operator fun get(key: String): Any? = values[key]
    operator fun set(key: String, value: Any?) { values[key] = value }
    fun saveState(): Bundle = NodeHelpers.bundleOf(*values.map { Pair(it.key, it.value) }.toTypedArray())
}

object HandleFactory {
    /** The defaults overlaid by the restored values; either may be null. */
    fun create(restored: Bundle?, defaults: Bundle?): SavedStateHandle {
        val values = LinkedHashMap<String, Any?>()
        @Suppress("DEPRECATION")
        for (bundle in listOfNotNull(defaults, restored)) for (key in bundle.keySet()) values[key] = bundle.get(key)
        return SavedStateHandle(values)
    }
}

/** Registers its handle with a registry while the lifecycle it was attached to lives. */
class HandleController(private val key: String, val handle: SavedStateHandle) : AutoCloseable, LifecycleEventObserver {
    var attached = false

    fun attach(registry: StateRegistry, lifecycle: LifecycleImpl) {
        attached = true
        lifecycle.addObserver(this)
        registry.registerProvider(key, handle::saveState)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            attached = false
            source.lifecycle.removeObserver(this)
        }
    }

    override fun close() {}

    companion object {
        const val TAG = "androidx.lifecycle.savedstate.vm.tag"
    }
}

object StateHandles {
    fun attachIfNeeded(model: Model, registry: StateRegistry, lifecycle: LifecycleImpl) =
        UiSupport.attachHandleController(model, registry, lifecycle)
}
