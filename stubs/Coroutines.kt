/*
 * Stand-in for the Kotlin coroutine runtime in the shapes the lowered code calls (continuations
 * with context() as a method, context elements, jobs, interceptors, scopes). A result passed to
 * resumeWith is the value itself, or a FailureBox for a failure. Flows and channels are handed on
 * to kotlinx-coroutines.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CancellationException

interface Resumable {
    fun context(): ContextElements
    fun resumeWith(result: Any?)
}

object CoroutineMarkers {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

/** A context: no element (key null), one element under its key, or a map of elements. */
open class ContextElements(private val key: Any?, private val elements: Map<Any, Any>? = null) {
    private fun entries(): Map<Any, Any> = elements ?: if (key == null) emptyMap() else mapOf(key to this)
    fun get(key: Any): Any? = entries()[key]
    fun plus(element: ContextElements): ContextElements = ContextElements(null, entries() + element.entries())
}

object EmptyContext {
    @JvmField
    val INSTANCE = ContextElements(null)
}

/** A state-machine frame: invokeSuspend runs one step, and its outcome goes to completion. */
abstract class BaseResumable(@JvmField val completion: Resumable?) : Resumable {
    abstract fun invokeSuspend(result: Any?): Any?

    open fun create(completion: Resumable, receiver: Any?): Resumable =
        throw UnsupportedOperationException("create(completion, receiver) has not been overridden")

    override fun resumeWith(result: Any?) {
        val outcome = try {
            invokeSuspend(result).also { if (it === CoroutineMarkers.COROUTINE_SUSPENDED) return }
        } catch (e: Throwable) {
            FailureBox(e)
        }
        completion!!.resumeWith(outcome)
    }
}

/** A frame with its own context; UiSupport.intercepted caches its dispatched form here. */
abstract class ResumableImpl(completion: Resumable?, private val context: ContextElements) : BaseResumable(completion) {
    constructor(completion: Resumable) : this(completion, completion.context())

    @JvmField
    var intercepted: Resumable? = null

    override fun context(): ContextElements = context
}

/** Pass-through frame for an empty context. */
open class RestrictedResumable(completion: Resumable) : BaseResumable(completion) {
    override fun context(): ContextElements = EmptyContext.INSTANCE
    override fun invokeSuspend(result: Any?): Any? = result
}

/** Pass-through frame carrying a context. */
open class ContextResumable(completion: Resumable, context: ContextElements) : ResumableImpl(completion, context) {
    override fun invokeSuspend(result: Any?): Any? = result
}

/** Starts a plain suspend lambda on its first resume; later resumes pass its result on. */
class RestrictedLambdaResumable(completion: Resumable, private val receiver: Any?, private val block: Block2) :
    RestrictedResumable(completion) {
    private var started = false

    override fun invokeSuspend(result: Any?): Any? {
        if (started) return result
        started = true
        if (result is FailureBox) throw result.exception
        return block(receiver, this)
    }
}

class ContextLambdaResumable(
    completion: Resumable,
    context: ContextElements,
    private val block: Block2,
    private val receiver: Any?,
) : ContextResumable(completion, context) {
    private var started = false

    override fun invokeSuspend(result: Any?): Any? {
        if (started) return result
        started = true
        if (result is FailureBox) throw result.exception
        return block(receiver, this)
    }
}

/** Resumes impl through the interceptor; a cancelled job turns the result into a cancellation. */
class DispatchedResumable(private val interceptor: Interceptor, private val impl: ResumableImpl) : Resumable {
    override fun context(): ContextElements = impl.context()

    override fun resumeWith(result: Any?) {
        interceptor.dispatch {
            val job = impl.context().get(Keys.jobKey) as JobHandle?
            impl.resumeWith(if (job != null && !job.isActive()) FailureBox(CancellationException("Job was cancelled")) else result)
        }
    }
}

abstract class Interceptor : ContextElements(Keys.interceptorKey) {
    abstract fun dispatch(task: Runnable)

    companion object {
        /** Runs tasks on the Android main looper. */
        @JvmField
        val Main: Interceptor = object : Interceptor() {
            private val handler by lazy { Handler(Looper.getMainLooper()) }
            override fun dispatch(task: Runnable) {
                handler.post(task)
            }
        }
    }
}

/** A job: active until cancelled or completed; cancelling cancels its children. */
open class JobHandle : ContextElements(Keys.jobKey) {
    private var active = true
    private var parent: JobHandle? = null
    private val children = ArrayList<JobHandle>()

    open fun isActive(): Boolean = active

    open fun cancel(cause: CancellationException?) {
        if (!active) return
        complete()
        for (child in children.toList()) child.cancel(cause)
    }

    fun attachTo(job: JobHandle?) {
        parent = job
        if (job == null) return
        if (job.active) job.children.add(this) else cancel(null)
    }

    fun complete() {
        active = false
        parent?.children?.remove(this)
    }
}

interface Scope {
    fun scopeContext(): ContextElements

    /** Starts block(scope, continuation) as a child coroutine, dispatched by the scope's interceptor. */
    fun launch(block: Block2): JobHandle {
        val coroutine = ScopedCoroutine(null, scopeContext())
        UiSupport.intercepted(UiSupport.createCoroutine(coroutine, coroutine, block)).resumeWith(Unit)
        return coroutine
    }
}

class ContextScope(private val context: ContextElements) : Scope {
    override fun scopeContext(): ContextElements = context
}

/**
 * A coroutine that is its own job (a child of the context's job), a scope for its body and the
 * body's completion; it resumes parent with the outcome, or, when launched (parent null),
 * rethrows a failure that is not a cancellation.
 */
class ScopedCoroutine(private val parent: Resumable?, parentContext: ContextElements) : JobHandle(), Scope, Resumable {
    private val context = parentContext.plus(this)

    init {
        attachTo(parentContext.get(Keys.jobKey) as JobHandle?)
    }

    override fun scopeContext(): ContextElements = context
    override fun context(): ContextElements = context

    override fun resumeWith(result: Any?) {
        complete()
        if (parent != null) parent.resumeWith(result)
        else if (result is FailureBox && result.exception !is CancellationException) throw result.exception
    }
}

object ResultHelpers {
    /** Runs block at once; a result that is not a suspension completes the coroutine and is returned (or thrown). */
    @JvmStatic
    fun startUndispatched(coroutine: ScopedCoroutine, receiver: Any?, block: Block2): Any? {
        val result = try {
            block(receiver, coroutine)
        } catch (e: Throwable) {
            FailureBox(e)
        }
        if (result === CoroutineMarkers.COROUTINE_SUSPENDED) return result
        coroutine.complete()
        if (result is FailureBox) throw result.exception
        return result
    }
}

/** kotlinx's internal state symbols. */
class CompletionState(private val symbol: String, private val tag: Byte) {
    override fun toString(): String = "<$symbol>"
}

class EmptyState(@JvmField val isActive: Boolean) {
    override fun toString(): String = "Empty{" + (if (isActive) "Active" else "New") + "}"
}

class EmptyMarker
