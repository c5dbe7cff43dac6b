/*
 * Invokes the supplied delete callback once, suspending until it completes.
 */
package snr.keikopos.feature.master

internal suspend fun runDeleteSupplier(
    deleteSupplier: suspend () -> Unit
) {
    deleteSupplier()
}
