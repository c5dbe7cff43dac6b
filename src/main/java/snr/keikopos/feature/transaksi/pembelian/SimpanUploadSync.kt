/*
 * Uploads unsynced purchase records through the repository right after a save.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.shared.repository.AppErrorLog

internal suspend fun simpanUploadSync(viewModel: PembelianViewModel) {
    try {
        viewModel.beliRepository.uploadUnsynced()
    } catch (e: Exception) {
        // Failures are printed and logged with the exception class name, not rethrown.
        println("Immediate sync failed: ${e.message}")
        AppErrorLog.lapor("UI", "saveTransaction", "Immediate sync failed: ${e.message}", e::class.simpleName)
    }
}
