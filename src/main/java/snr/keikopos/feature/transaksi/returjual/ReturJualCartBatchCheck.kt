/*
 * Looks up batches for each distinct item code in the cart and publishes the codes that have any
 * as a set into Compose state.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import snr.keikopos.shared.laporan.SumberDataStok

/**
 * Hitung & simpan kode barang di keranjang yang sudah mempunyai batch tersimpan.
 */
internal suspend fun checkKodeDenganBatch(
    state: ReturJualState,
    sumberStok: SumberDataStok,
    kodeDenganBatch: MutableState<Set<String>>,
) {
    // Null codes are dropped and duplicates removed, so each code is queried only once.
    val kodeList = state.cartItems.mapNotNull { it.kodeBarang }.distinct()
    // A failed lookup counts as no batch, but CancellationException is rethrown so a cancelled
    // coroutine stops.
    val kodeAdaBatch = kodeList.filter { kode ->
        runCatching { sumberStok.batchBarang(kode) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
            .isNotEmpty()
    }
    kodeDenganBatch.value = kodeAdaBatch.toSet()
}
