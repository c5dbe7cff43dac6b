/*
 * Runs the supplied tambahBahan action once, suspending until it finishes.
 */
package snr.keikopos.feature.produksi

suspend fun runTambahBahan(tambahBahan: suspend () -> Unit) {
    tambahBahan()
}
