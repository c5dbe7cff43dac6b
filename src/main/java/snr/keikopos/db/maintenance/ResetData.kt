package snr.keikopos.db.maintenance

import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase

/** Hasil [resetTransaksiData]: baris yang ditandai terhapus, tabel yang diproses, tabel yang gagal. */
data class HasilResetTransaksi(
    val barisDitandai: Int,
    val tabelDiproses: Int,
    val stokDinolkan: Boolean,
    val gagal: List<String>,
)

/** Hasil [resetPointSemuaCustomer]: jumlah customer yang poinnya dinolkan. */
data class HasilResetPoint(val customerDireset: Int)

/**
 * Tabel dokumen transaksi (kepala dan rincian) yang dikosongkan Reset Transaksi. Data master
 * (barang, customer, supplier, akun, …) tidak disentuh.
 */
private val TABEL_TRANSAKSI = listOf(
    "JualHead", "JualDetail", "JualOrderHead", "JualOrderDetail", "BeliHead", "BeliDetail",
    "ReturJualHead", "ReturJual", "ReturBeliHead", "ReturBeli",
    "TransferStockHead", "TransferStockDetail", "PecahStockHead", "PecahStockDetail",
    "StockOpname", "StockUseHead", "StockUse",
    "kas_masuk", "kas_keluar", "biaya_operasional", "Hutang", "Piutang", "HutangExpedisi", "Expedisi",
    "uang_muka_supplier", "bilyet_giro", "jurnal_head", "jurnal_detail",
    "gaji_head", "gaji_detail", "gaji_bayar", "kas_bon_karyawan",
    "ServiceTicket", "TicketItem", "ResepHead", "ResepDetail", "Reservasi", "OrderRestoran", "order_item_notes",
    "production_order", "production_plan", "production_material_use", "production_result",
    "production_overhead_cost", "production_payment", "production_jaminan",
)

private suspend fun adaTabel(db: KeikoDatabase): Set<String> = db.useReaderConnection { conn ->
    conn.usePrepared("SELECT name FROM sqlite_master WHERE type = 'table'") { st ->
        buildSet { while (st.step()) add(st.getText(0)) }
    }
}

/**
 * Tandai terhapus semua baris transaksi (rowVersion [waktu], belum tersinkron, sehingga
 * penghapusannya ikut terkirim), lalu nolkan stok semua barang. Tabel yang gagal diproses
 * dicatat di [HasilResetTransaksi.gagal] dan sisanya tetap dijalankan.
 */
suspend fun resetTransaksiData(db: KeikoDatabase, waktu: Long): HasilResetTransaksi {
    val ada = adaTabel(db)
    var baris = 0
    var diproses = 0
    val gagal = mutableListOf<String>()
    TABEL_TRANSAKSI.filter { it in ada }.forEach { tabel ->
        try {
            baris += db.useWriterConnection { conn ->
                conn.usePrepared(
                    "UPDATE \"$tabel\" SET isDeleted = 1, isSynced = 0, rowVersion = MAX(?, rowVersion + 1) WHERE isDeleted = 0"
                ) { it.bindLong(1, waktu); it.step() }
                conn.usePrepared("SELECT changes()") { it.step(); it.getLong(0).toInt() }
            }
            diproses++
        } catch (e: Exception) {
            gagal += "$tabel (${e.message})"
        }
    }
    val stokDinolkan = try {
        db.useWriterConnection { conn ->
            conn.usePrepared(
                "UPDATE Stock SET stok = 0, awal = 0, used = 0, produksi = 0, isSynced = 0, rowVersion = MAX(?, rowVersion + 1), lastUpdate = ? WHERE isDeleted = 0"
            ) { it.bindLong(1, waktu); it.bindLong(2, waktu); it.step() }
        }
        true
    } catch (e: Exception) {
        gagal += "Stock (${e.message})"
        false
    }
    return HasilResetTransaksi(baris, diproses, stokDinolkan, gagal)
}

/** Nolkan poin semua customer yang masih punya poin; perubahannya ikut tersinkron. */
suspend fun resetPointSemuaCustomer(db: KeikoDatabase, waktu: Long): HasilResetPoint {
    val jumlah = db.useWriterConnection { conn ->
        conn.usePrepared(
            "UPDATE Customer SET point = 0, isSynced = 0, rowVersion = MAX(?, rowVersion + 1) WHERE isDeleted = 0 AND point <> 0"
        ) { it.bindLong(1, waktu); it.step() }
        conn.usePrepared("SELECT changes()") { it.step(); it.getLong(0).toInt() }
    }
    return HasilResetPoint(jumlah)
}
