package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliDetailModel

/**
 * idx baris keranjang pembelian berikutnya = idx terbesar yang ada + 1 (1 bila kosong).
 */
fun idxKeranjangBerikut(cartItems: List<BeliDetailModel>): Int =
    (cartItems.mapNotNull { it.idx }.maxOrNull() ?: 0) + 1
