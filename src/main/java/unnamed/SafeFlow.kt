package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SafeFlow<T>(
    private val upstream: UpstreamFlow<T>,
    private val context: suspend FlowCollector<T>.(Throwable?) -> Unit
) : Flow<T> {
    override suspend fun collect(collector: FlowCollector<T>) {
        try {
            upstream.collect(collector)
        } catch (e: Throwable) {
            // Runs the completion action with the failure, then rethrows it.
            invokeSafely(ExceptionWrapper(e), this.context, e)
            // Rethrows the original failure, not the wrapper.
            throw e
        }
        // Runs the completion action without a failure once upstream has finished.
        val safeCollector = SafeCollector(collector, coroutineContext)
        // Runs in try/finally so the collector is released even when the completion action throws.
        try {
            this.context(safeCollector, null)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }
}
