package snr.keikopos.feature.transaksi.resep

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.entities.ResepHeadEntity

/**
 * Etiket di-generate di [Dispatchers.Default], lalu dikirim ke [onCetakEtiket]
 * bila tidak kosong.
 */
private suspend fun cetakEtiket(
    head: ResepHeadEntity,
    onCetakEtiket: (String) -> Unit,
) {
    // Etiket generation runs off the caller's dispatcher. Blank output, including output from a
    // failure, skips the callback.
    val etiket = withContext(Dispatchers.Default) { etiketOf(head) }
    if (etiket.isBlank()) return
    onCetakEtiket(etiket)
}
