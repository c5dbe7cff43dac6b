package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.hardware.PeripheralManager

/**
 * Buka laci wang selepas simpan jika dikonfigurasi; kegagalan hanya dicatat.
 */
internal fun ReturJualViewModel.bukaLaciSetelahSimpan(tunaiLaci: Double) {
    // runCatching also catches drawer errors so a saved return is never undone by peripheral
    // failure.
    runCatching { PeripheralManager.openCashDrawerIfConfigured(tunaiLaci, sessionManager) }
        .onFailure { e -> println("[ReturJual] buka laci gagal: ${e.message}") }
}
