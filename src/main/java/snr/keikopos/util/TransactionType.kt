package snr.keikopos.util

/** Jenis dokumen bernomor; [kode] menjadi awalan nomor transaksinya. */
enum class TransactionType(val kode: String) {
    JURNAL("JU"),
    TRANSFER_STOCK("TRF"),
    PECAH_STOCK("PCH"),
    STOCK_OPNAME("OPN"),
    SPK("SPK"),
}
