package snr.keikopos.feature.transaksi.batch

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.dao.geserBatch

/** Stok per batch mengikuti transaksi yang membawa nomor batch. */
object BatchStockSync {
    /** Pembelian barang ber-batch: stok batch di [lokasi] bertambah [qty]; batch baru dicatat dengan kedaluwarsa dan HPP-nya. */
    suspend fun onPembelian(kodeBarang: String, noBatch: String, tglExpired: String?, lokasi: String, qty: Double, hpp: Double) {
        DatabaseHelper.database.batchStockDao().geserBatch(kodeBarang, noBatch, lokasi, qty, tglExpired, hpp)
    }
}
