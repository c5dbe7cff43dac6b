/*
 * Invokes the supplied save callback once, suspending until it completes.
 */
package snr.keikopos.feature.master

internal suspend fun runSaveSupplier(
    saveSupplier: suspend () -> Unit
) {
    saveSupplier()
}
