package snr.keikopos.feature.master

/**
 * Suspends until saveSupplier finishes; any exception from it propagates to the caller.
 */
private suspend fun runSaveSupplier(
    saveSupplier: suspend () -> Unit
) {
    saveSupplier()
}
