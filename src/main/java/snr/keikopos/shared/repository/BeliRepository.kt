package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.geserStok
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.models.BarangHargaCustomerModel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.models.dipotongDiluarForm
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.hpp.hppRataRata
import snr.keikopos.shared.hpp.hppTerpakai

/**
 * Nota pembelian di DB tenant. Menyimpan nota menaikkan stok barang per lokasi baris dan
 * memperbarui HPP: HPP stok lokasi jadi rata-rata tertimbang, HPP terakhir jadi harga beli bersih,
 * HPP master barang menurut metode HPP aktif. Sisa yang belum dibayar tercatat di kepala nota
 * sebagai hutang ke supplier. Menghapus nota menurunkan stoknya lagi, memulihkan menaikkannya.
 */
class BeliRepository(private val db: KeikoDatabase, private val userId: () -> String? = { null }) {
    private val dao get() = db.beliDao()

    /** Riwayat nota per periode (halaman [page] mulai 1); [searchQuery] pola LIKE atau kosong. */
    suspend fun getRecentPurchases(
        page: Int,
        pageSize: Int,
        searchQuery: String,
        startDate: String,
        endDate: String,
        tampilkanSemua: Boolean,
    ): PagedResultModel<BeliHeadModel>? {
        val semua = if (tampilkanSemua) 1 else 0
        val total = dao.countHeads(searchQuery, startDate, endDate, semua)
        val baris = dao.searchHeads(searchQuery, startDate, endDate, semua, pageSize, (page - 1).coerceAtLeast(0) * pageSize)
        return PagedResultModel(baris.map { it.toModel() }, total, page, pageSize)
    }

    suspend fun getBeliDetails(noTrx: String): List<BeliDetailModel> = dao.selectDetails(noTrx).map { it.toModel() }

    suspend fun getHeadsByPeriod(dari: String, sampai: String): List<BeliHeadModel> =
        dao.selectHeadsByPeriod(dari, sampai).map { it.toModel() }

    /** Hutang (sisa nota aktif) ke supplier [kode]. */
    suspend fun getSisaHutangSupplier(kode: String): Double = dao.sumSisaSupplier(kode)

    /**
     * Simpan nota [head] dengan [details] (qty dan hpp dalam satuan dasar). Nota bernomor sama yang
     * masih aktif diganti: stoknya diturunkan dulu. Perubahan barang/multi-harga/harga customer
     * dari layar ikut disimpan sebelum HPP dihitung.
     */
    suspend fun saveTransaction(
        head: BeliHeadModel,
        details: List<BeliDetailModel>,
        barangUpdates: List<BarangModel>? = null,
        barangMultiPriceUpdates: List<BarangMultiPriceModel>? = null,
        hargaCustomerUpdates: List<BarangHargaCustomerModel>? = null,
    ) {
        val noTrx = head.noTrx?.trim().orEmpty().ifBlank { head.id }
        require(noTrx.isNotBlank()) { "Nomor nota belum diisi" }
        require(details.isNotEmpty()) { "Belum ada barang di nota" }
        val now = System.currentTimeMillis()
        val metode = MetodeHppAktif.sekarang()
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val lama = dao.selectHeadByNoTrx(noTrx)
                if (lama != null && lama.isDeleted == 0) {
                    geserStokNota(dao.selectDetails(noTrx).map { it.toModel() }, lama.lokasi, balik = true, metode = null)
                }
                barangUpdates?.forEach { db.barangDao().upsert(it.toEntity()) }
                barangMultiPriceUpdates?.forEach { db.barangMultiPriceDao().upsert(it.toEntity()) }
                hargaCustomerUpdates?.takeIf { it.isNotEmpty() }?.let { daftar ->
                    db.barangHargaCustomerDao().upsert(daftar.map {
                        BarangHargaCustomerEntity(it.id, it.kodeBarang, it.customerTypeId, it.harga, maxOf(now, it.rowVersion + 1), it.isDeleted)
                    })
                }
                // Pembayaran hutang dan retur potong nota sejak nota disimpan memotong sisanya di luar
                // form; nota yang disimpan ulang tetap terpotong sebesar itu.
                val diluarForm = lama?.toModel()?.dipotongDiluarForm() ?: 0.0
                val sisa = (head.grandTotal ?: 0.0) - (head.tunai ?: 0.0) - (head.nonTunai ?: 0.0) - diluarForm
                val simpan = head.copy(
                    id = noTrx,
                    noTrx = noTrx,
                    sisa = sisa,
                    sisaDp = sisa,
                    isHutangLunas = sisa <= 0,
                    userId = head.userId ?: lama?.userId ?: userId(),
                    rowVersion = maxOf(now, (lama?.rowVersion ?: 0) + 1),
                    isDeleted = false,
                )
                dao.deleteDetails(noTrx)
                dao.upsertHead(simpan.toEntity())
                val baris = details.mapIndexed { i, d ->
                    val idx = d.idx ?: (i + 1)
                    d.copy(noTrx = noTrx, idx = idx, idTrx = "$noTrx-$idx", rowVersion = now, isDeleted = 0)
                }
                dao.upsertDetails(baris.map { it.toEntity() })
                geserStokNota(baris, simpan.lokasi, balik = false, metode = metode)
            }
        }
    }

    /** Hapus lunak nota [noTrx]; stoknya turun lagi. */
    suspend fun deleteTransaction(noTrx: String) = tandai(noTrx, terhapus = true)

    /** Pulihkan nota [noTrx]; stoknya naik lagi. */
    suspend fun undeleteTransaction(noTrx: String) = tandai(noTrx, terhapus = false)

    /** Tandai nota belum tersinkron untuk dikirim ulang; jumlah nota yang menunggu. */
    suspend fun uploadUnsynced(): Int = dao.selectUnsyncedHeads().size

    private suspend fun tandai(noTrx: String, terhapus: Boolean) {
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val head = dao.selectHeadByNoTrx(noTrx) ?: throw IllegalStateException("Nota $noTrx tidak ditemukan")
                if ((head.isDeleted == 1) == terhapus) return@immediateTransaction
                val details = dao.selectDetails(noTrx).map { it.toModel() }
                geserStokNota(details, head.lokasi, balik = terhapus, metode = if (terhapus) null else MetodeHppAktif.sekarang())
                dao.setHeadDeleted(noTrx, if (terhapus) 1 else 0, maxOf(System.currentTimeMillis(), head.rowVersion + 1))
            }
        }
    }

    /**
     * Naikkan (atau, [balik], turunkan) stok tiap baris di lokasinya. Saat menaikkan, HPP stok lokasi
     * jadi rata-rata tertimbang dengan harga bersih baris (hpp − diskon per satuan), HPP terakhir
     * jadi harga bersih itu dan HPP master barang mengikuti [metode]; saat menurunkan, harga bersih
     * itu dikeluarkan lagi dari rata-ratanya.
     */
    private suspend fun geserStokNota(details: List<BeliDetailModel>, lokasiNota: String?, balik: Boolean, metode: MetodeHppAktif?) {
        val stockDao = db.stockDao()
        for (d in details) {
            val kode = d.kodeBarang?.takeIf { it.isNotBlank() } ?: continue
            val lokasi = d.lokasi?.takeIf { it.isNotBlank() } ?: lokasiNota?.takeIf { it.isNotBlank() } ?: stockDao.lokasiPertama() ?: continue
            val qty = d.qty ?: 0.0
            val bersih = ((d.hpp ?: 0.0) - (d.discount ?: 0.0)).coerceAtLeast(0.0)
            val ada = stockDao.selectByKodeLokasi(kode, lokasi)
            if (balik) {
                stockDao.geserStok(kode, lokasi, -qty)
                // Nilai baris ikut keluar dari rata-rata: sisa stok kembali ke HPP sebelum nota ini.
                val sisa = (ada?.stok ?: 0.0) - qty
                val hppAda = ada?.hpp
                if (hppAda != null && sisa > 0.0) stockDao.selectByKodeLokasi(kode, lokasi)?.let {
                    stockDao.upsert(it.copy(hpp = ((ada.stok * hppAda - qty * bersih) / sisa).coerceAtLeast(0.0)))
                }
                continue
            }
            val barang = db.barangDao().selectByKode(kode)
            // Stok tanpa HPP sendiri (stok awal) dinilai dengan HPP master barang.
            val rataRata = hppRataRata(ada?.stok ?: 0.0, ada?.hpp ?: barang?.hpp, qty, bersih)
            stockDao.geserStok(kode, lokasi, qty, bersih)
            stockDao.selectByKodeLokasi(kode, lokasi)?.let { stockDao.upsert(it.copy(hpp = rataRata, lastHpp = bersih)) }
            if (metode != null && barang != null) {
                val hppBaru = hppTerpakai(metode, barang.hpp, rataRata, bersih)
                db.barangDao().upsert(barang.copy(hpp = hppBaru, rowVersion = maxOf(System.currentTimeMillis(), barang.rowVersion + 1)))
            }
        }
    }
}
