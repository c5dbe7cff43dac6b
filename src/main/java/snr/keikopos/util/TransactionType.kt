package snr.keikopos.util

/** Jenis dokumen bernomor; [kode] menjadi awalan nomor transaksinya. */
enum class TransactionType(val kode: String) {
    JURNAL("JU"),
    TRANSFER_STOCK("TRF"),
    PECAH_STOCK("PCH"),
    STOCK_OPNAME("OPN"),
    PEMBELIAN("BL"),
    KAS_KELUAR("KK"),
    KAS_MASUK("KM"),
    BIAYA_OPERASIONAL("BO"),
    SPK("SPK"),
    RETUR_PENJUALAN("RJ"),
    RETUR_PEMBELIAN("RB"),
}
