/*
 * Suspends the caller inside MonitorRecorder.loopPollSinkron and returns only when that call
 * returns or throws.
 */
package snr.keikopos.monitor

internal suspend fun mulaiPollSinkron() {
    MonitorRecorder.loopPollSinkron()
}
