package snr.keikopos.util

/** Jenis dokumen bernomor; [kode] menjadi awalan nomor transaksinya. */
enum class TransactionType(val kode: String) {
    JURNAL("JU"),
}
