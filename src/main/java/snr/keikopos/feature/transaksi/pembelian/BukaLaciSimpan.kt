/*
 * Asks the peripheral manager to open the cash drawer, if configured, for the given cash amount.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.hardware.PeripheralManager

internal suspend fun bukaLaciSimpan(tunaiLaci: Double, viewModel: PembelianViewModel) {
    try {
        PeripheralManager.openCashDrawerIfConfigured(
            tunaiLaci,
            viewModel.sessionManager
        )
    } catch (e: Throwable) {
        // Any failure is only printed, never rethrown.
        println("[Beli] buka laci gagal: ${e.message}")
    }
}
