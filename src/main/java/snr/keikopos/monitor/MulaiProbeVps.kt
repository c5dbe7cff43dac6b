/*
 * Suspends the caller inside MonitorRecorder.loopProbeVps and returns only when that call returns
 * or throws.
 */
package snr.keikopos.monitor

internal suspend fun mulaiProbeVps() {
    MonitorRecorder.loopProbeVps()
}
