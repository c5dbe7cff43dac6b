/*
 * Invokes the supplied suspending save lambda directly, adding no handling around it.
 */
package snr.keikopos.feature.produksi

private suspend fun runRekananSave(saveRekanan: suspend () -> Unit) {
    saveRekanan()
}
