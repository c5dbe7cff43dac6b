package snr.keikopos.shared.expedisi

/**
 * Apakah pembayaran expedisi bernomor [this] adalah bayar cash (ongkir yang lunas di nota, bukan
 * pelunasan hutang). Ongkir cash tinggal di nota beli bertipe CASH dan tidak pernah ditulis ke
 * HutangExpedisi: baris di sana hanya pembayaran hutang dari layar Expedisi (noTrx kosong) atau
 * alokasinya ke nota yang dibayar (noTrx nota), jadi tidak ada yang bayar cash.
 */
fun String?.adalahBayarCashExpedisi(): Boolean = false

/** Label cara bayar biaya perolehan nota beli: HUTANG_EXPEDISI, CASH, atau teks tersimpan apa adanya. */
fun String?.labelTipeBiayaPerolehan(): String = when {
    isNullOrBlank() -> "-"
    equals("HUTANG_EXPEDISI", ignoreCase = true) -> "Hutang Expedisi"
    equals("CASH", ignoreCase = true) -> "Tunai"
    else -> this
}
