/*
 * Suspends and runs the supplied loader once, adding no logic of its own.
 */
package snr.keikopos.feature.master

suspend fun loadMeja(loadData: suspend () -> Unit) {
    loadData()
}
