/*
 * Maps a count to sharing commands: a positive count starts sharing at once. A zero count waits
 * stopDelay, may stop for resetDelay, then stops and clears the replay cache.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

class TimedEmitter(private val config: TimingConfig) : suspend (FlowCollector<SharingCommand>, Int) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SharingCommand>, replay: Int) {
        if (replay > 0) {
            collector.emit(SharingCommand.START)
            return
        }
        delay(config.stopDelay)
        // With resetDelay 0, STOP is skipped and the reset command follows stopDelay directly.
        if (config.resetDelay > 0) {
            collector.emit(SharingCommand.STOP)
            delay(config.resetDelay)
        }
        collector.emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
    }
}
