/*
 * Invokes the supplied suspending delete lambda directly, adding no handling around it.
 */
package snr.keikopos.feature.produksi

private suspend fun runRekananDelete(deleteRekanan: suspend () -> Unit) {
    deleteRekanan()
}
