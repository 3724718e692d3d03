package unnamed

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

/** The source a SafeFlow collects from. */
fun interface UpstreamFlow<T> {
    suspend fun collect(collector: FlowCollector<T>)
}

/** A collector that rethrows the upstream failure if the completion action tries to emit. */
class ExceptionWrapper<T>(private val error: Throwable) : FlowCollector<T> {
    override suspend fun emit(value: T) = throw error
}

/** Runs the completion action on the collector; a new failure keeps the original as suppressed. */
suspend fun <T> invokeSafely(
    collector: FlowCollector<T>,
    action: suspend FlowCollector<T>.(Throwable?) -> Unit,
    cause: Throwable?
) {
    try {
        collector.action(cause)
    } catch (e: Throwable) {
        if (cause != null && cause !== e) e.addSuppressed(cause)
        throw e
    }
}

/** Passes values on to the downstream collector, only from the coroutine context it was made in. */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {
    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Flow collector used after completion" }
        check(kotlin.coroutines.coroutineContext[Job] === collectContext[Job]) { "Flow emitted from another coroutine" }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}

/** Delays of a WhileSubscribed-style sharing policy, in milliseconds. */
data class TimingConfig(val stopDelay: Long, val resetDelay: Long)
