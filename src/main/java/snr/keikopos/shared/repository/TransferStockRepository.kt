package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.geserBatch
import snr.keikopos.db.dao.geserStok
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.TransferStockDetailModel
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Transfer stok antar lokasi di DB tenant. Menyimpan memindah stok (dan unit/batch yang disebut
 * baris) dari lokasi asal ke tujuan; menghapus membaliknya, memulihkan memindahkannya lagi.
 */
class TransferStockRepository(private val db: KeikoDatabase) {
    private val dao get() = db.transferStockDao()

    /** Dokumen bertanggal di [dari, sampai]: yang aktif, atau yang terhapus bila [terhapus]. */
    suspend fun getHistory(dari: String, sampai: String, terhapus: Boolean): List<TransferStockHeadModel> =
        dao.selectHeads(if (terhapus) 1 else 0, dari, sampai).map { it.toModel() }

    suspend fun getHead(noTrx: String): TransferStockHeadModel? = dao.selectHeadByNoTrx(noTrx)?.toModel()

    suspend fun getDetails(noTrx: String): List<TransferStockDetailModel> = dao.selectDetails(noTrx).map { it.toModel() }

    /**
     * Simpan transfer [head] dengan [details]. Ditolak ([IllegalArgumentException], pesannya untuk
     * kasir) bila lokasi belum dipilih atau sama, tanpa baris, qty tidak lebih dari 0, unit tidak
     * tersedia di lokasi asal, atau jumlah per barang melebihi stok lokasi asal. Dokumen bernomor
     * sama yang masih aktif diganti: mutasinya dibalik dulu.
     */
    suspend fun saveTransfer(head: TransferStockHeadModel, details: List<TransferStockDetailModel>): TransferStockHeadModel {
        val now = System.currentTimeMillis()
        val simpan = head.copy(
            totalItem = details.size,
            totalQty = details.sumOf { it.qty },
            rowVersion = maxOf(now, head.rowVersion + 1),
            isDeleted = 0,
        )
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val lama = dao.selectHeadByNoTrx(head.noTrx)
                if (lama != null && lama.isDeleted == 0) {
                    geser(lama.lokasiAsal, lama.lokasiTujuan, dao.selectDetails(lama.noTrx).map { it.toModel() }, balik = true)
                }
                periksa(simpan.lokasiAsal, simpan.lokasiTujuan, details)
                dao.softDeleteDetails(head.noTrx, now)
                dao.upsertHead(simpan.copy(id = lama?.id ?: simpan.id).toEntity())
                dao.upsertDetails(details.mapIndexed { i, d ->
                    d.copy(id = "${head.noTrx}-${i + 1}", noTrx = head.noTrx, idx = i + 1).toEntity().copy(rowVersion = now)
                })
                geser(simpan.lokasiAsal, simpan.lokasiTujuan, details, balik = false)
            }
        }
        return simpan
    }

    /** Hapus lunak dokumen [noTrx]; stoknya kembali ke lokasi asal. */
    suspend fun delete(noTrx: String) = tandai(noTrx, terhapus = true)

    /** Pulihkan dokumen [noTrx]; stoknya dipindah lagi (ditolak bila stok asal tidak cukup). */
    suspend fun undelete(noTrx: String) = tandai(noTrx, terhapus = false)

    private suspend fun tandai(noTrx: String, terhapus: Boolean) {
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val head = dao.selectHeadByNoTrx(noTrx) ?: throw IllegalStateException("Transfer $noTrx tidak ditemukan")
                if ((head.isDeleted == 1) == terhapus) return@immediateTransaction
                val details = dao.selectDetails(noTrx).map { it.toModel() }
                if (!terhapus) periksa(head.lokasiAsal, head.lokasiTujuan, details)
                geser(head.lokasiAsal, head.lokasiTujuan, details, balik = terhapus)
                dao.upsertHead(
                    head.copy(
                        isDeleted = if (terhapus) 1 else 0,
                        isSynced = 0,
                        rowVersion = maxOf(System.currentTimeMillis(), head.rowVersion + 1),
                    )
                )
            }
        }
    }

    /** Aturan transfer; pelanggaran pertama jadi [IllegalArgumentException]. */
    private suspend fun periksa(asal: String, tujuan: String, details: List<TransferStockDetailModel>) {
        require(asal.isNotBlank() && tujuan.isNotBlank()) { "Pilih lokasi asal dan lokasi tujuan dulu" }
        require(asal != tujuan) { "Lokasi asal dan tujuan tidak boleh sama" }
        require(details.isNotEmpty()) { "Belum ada barang yang ditransfer" }
        details.forEach { d -> require(d.qty > 0) { "Qty ${d.kodeBarang} harus lebih dari 0" } }
        details.mapNotNull { it.unitId }.forEach { unitId ->
            val unit = db.barangUnitDao().selectById(unitId)
            require(unit != null && unit.isDeleted == 0 && unit.lokasi == asal && unit.status == "TERSEDIA") {
                "Unit ${unit?.barcode ?: unitId} tidak tersedia di $asal"
            }
        }
        details.groupBy { it.kodeBarang }.forEach { (kode, baris) ->
            val diminta = baris.sumOf { it.qty * it.konversi }
            val tersedia = db.stockDao().selectByKodeLokasi(kode, asal)?.stok ?: 0.0
            require(diminta <= tersedia + 1e-9) {
                "Stok $kode di $asal tidak cukup (tersedia ${formatInputNumber(tersedia)}, ditransfer ${formatInputNumber(diminta)})"
            }
        }
    }

    /** Pindah stok baris [details] dari [asal] ke [tujuan], atau sebaliknya bila [balik]. */
    private suspend fun geser(asal: String, tujuan: String, details: List<TransferStockDetailModel>, balik: Boolean) {
        val dari = if (balik) tujuan else asal
        val ke = if (balik) asal else tujuan
        val stockDao = db.stockDao()
        details.forEach { d ->
            val qty = d.qty * d.konversi
            stockDao.geserStok(d.kodeBarang, dari, -qty)
            stockDao.geserStok(d.kodeBarang, ke, qty, hpp = d.hpp.takeIf { it > 0.0 })
            d.unitId?.let { id ->
                db.barangUnitDao().selectById(id)?.let { u ->
                    db.barangUnitDao().upsert(u.copy(lokasi = ke, rowVersion = maxOf(System.currentTimeMillis(), u.rowVersion + 1), isSynced = 0))
                }
            }
            d.noBatch?.takeIf { it.isNotBlank() }?.let { nb ->
                db.batchStockDao().geserBatch(d.kodeBarang, nb, dari, -qty)
                db.batchStockDao().geserBatch(d.kodeBarang, nb, ke, qty, d.tglExpired, d.hpp)
            }
        }
    }
}
