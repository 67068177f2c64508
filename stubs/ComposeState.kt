/*
 * Stand-in for the Compose runtime's state, effects and composition locals: state holders whose
 * reads during composition are tracked and whose writes recompose the readers, remembered effects
 * started after composition and disposed when they leave, and locals maps.
 */
package unnamed

import android.content.Context

interface StateValue {
    val value: Any?
}

class MutableStateHolder(initial: Any?) : StateValue {
    private val readers = LinkedHashSet<RestartScope>()

    override var value: Any? = initial
        get() {
            UiComposer.composing?.readingScope()?.let { readers.add(it) }
            return field
        }
        set(v) {
            if (field == v) return
            field = v
            val scopes = readers.toList()
            readers.clear()
            scopes.forEach { it.invalidate() }
        }
}

class StateBox(val state: Any?)

object StateHelpers {
    @JvmStatic
    fun mutableState(value: Any?): MutableStateHolder = MutableStateHolder(value)

    /** A remembered state set to value on every pass, so callbacks read the latest value. */
    @JvmStatic
    fun rememberUpdated(value: Any?, composer: UiComposer): MutableStateHolder {
        var holder = composer.rememberedValue()
        if (holder === ComposerConsts.EMPTY) {
            holder = MutableStateHolder(value)
            composer.updateRememberedValue(holder)
        }
        (holder as MutableStateHolder).value = value
        return holder
    }
}

object DerivedStates {
    /** Recomputed on each read; the states the provider reads are tracked by the reading scope. */
    @JvmStatic
    fun derivedOf(provider: Action): StateValue = object : StateValue {
        override val value: Any? get() = provider()
    }
}

object SaveableHelpers {
    /** Remembers init() (boxed in a StateBox) until one of the inputs changes. */
    @JvmStatic
    fun rememberSaveable(inputs: Array<Any?>, saver: Any?, init: Action, composer: UiComposer, changed: Int): Any? {
        var invalid = false
        for (input in inputs) invalid = composer.changed(input) or invalid
        var box = composer.rememberedValue()
        if (invalid || box === ComposerConsts.EMPTY) {
            box = StateBox(init())
            composer.updateRememberedValue(box)
        }
        return UiSupport.unboxState(box)
    }
}

/**
 * A remembered observer: after the composition that remembered it, effect(this) runs; its result,
 * when it is an Action (() -> Any?), is invoked by dispose() once the block leaves the composition.
 */
class DisposableBlock(private val effect: Callback1) {
    private var onDispose: Any? = null

    fun remember() {
        onDispose = effect(this)
    }

    fun dispose() {
        (onDispose as? Function0<*>)?.invoke()
        onDispose = null
    }
}

object Effects {
    /** A scope on the main looper, cancelled when the calling group leaves the composition. */
    @JvmStatic
    fun compositionScope(composer: UiComposer): Scope {
        val scope = UiSupport.scopeOf(Interceptor.Main)
        composer.keep(DisposableBlock { { UiSupport.cancelScope(scope, null) } })
        return scope
    }

    private fun launching(block: Block2) = DisposableBlock {
        val scope = UiSupport.scopeOf(Interceptor.Main)
        scope.launch(block)
        val cancel: Action = { UiSupport.cancelScope(scope, null) }
        cancel
    }

    private fun rememberEffect(invalid: Boolean, composer: UiComposer, create: () -> DisposableBlock) {
        if (composer.rememberedValue() === ComposerConsts.EMPTY || invalid) composer.updateRememberedValue(create())
    }

    @JvmStatic
    fun launchedEffect(block: Block2, composer: UiComposer, key: Any?) =
        rememberEffect(composer.changed(key), composer) { launching(block) }

    @JvmStatic
    fun launchedEffectWithKeys(key1: Any?, key2: Any?, block: Block2, composer: UiComposer) =
        rememberEffect(composer.changed(key1) or composer.changed(key2), composer) { launching(block) }

    @JvmStatic
    fun disposableEffect(key: Any?, effect: Callback1, composer: UiComposer) =
        rememberEffect(composer.changed(key), composer) { DisposableBlock(effect) }
}

/** A provided local's value, kept in a state so that consumers recompose when it changes. */
class LocalValueHolder(internal val state: MutableStateHolder) {
    fun readValue(map: LocalsMap): Any? = state.value
}

class LocalsMap(internal val entries: Map<LocalKey, LocalValueHolder>) {
    fun get(local: LocalKey): LocalValueHolder? = entries[local]

    fun containsKey(local: LocalKey): Boolean = entries.containsKey(local)

    companion object {
        @JvmField val EMPTY = LocalsMap(emptyMap())
    }
}

class LocalsMapBuilder(base: LocalsMap) {
    private val map = HashMap(base.entries)

    fun put(local: LocalKey, holder: LocalValueHolder) {
        map[local] = holder
    }

    fun build(): LocalsMap = LocalsMap(map)
}

class LocalKey(val defaultValue: () -> Any?) {
    fun defaultValueHolder(): LocalValueHolder = LocalValueHolder(MutableStateHolder(defaultValue()))

    fun updatedStateOf(provided: ProvidedLocal, previous: LocalValueHolder?): LocalValueHolder {
        if (previous == null) return LocalValueHolder(MutableStateHolder(provided.value))
        previous.state.value = provided.value
        return previous
    }
}

class ProvidedLocal(val local: LocalKey, val value: Any?, val canOverride: Boolean)

object AndroidLocals {
    @JvmField val localContext = LocalKey { error("CompositionLocal LocalContext not present") }
}

object ActivityLocals {
    @JvmField val localActivityResultRegistryOwner = LocalKey { null }
}
