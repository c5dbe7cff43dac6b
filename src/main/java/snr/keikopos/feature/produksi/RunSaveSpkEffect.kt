/*
 * Runs the given suspend save action once, in the caller's coroutine.
 */
package snr.keikopos.feature.produksi

internal suspend fun runSaveSpkEffect(
    saveSpk: suspend () -> Unit
) {
    saveSpk()
}
