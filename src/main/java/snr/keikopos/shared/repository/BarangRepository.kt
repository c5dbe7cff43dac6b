package snr.keikopos.shared.repository

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.idStockBaru
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BarangFarmasiModel
import snr.keikopos.models.BarangHargaCustomerModel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.CustomerTypeModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.models.v_BarangModel

/** Master barang, jenis, stok awal dan data pendamping barang di DB tenant. */
class BarangRepository(private val db: KeikoDatabase) {
    private val dao get() = db.barangDao()

    /** Daftar hasil [loadAll] yang dibaca [search]. */
    private var termuat: List<v_BarangModel> = emptyList()

    // ── Barang ──────────────────────────────────────────────────────────────

    /** Baris v_Barang barang yang belum dihapus (satu per lokasi stok). */
    suspend fun getVBarangListSemua(): List<v_BarangModel> =
        dao.selectAllVBarang().filter { it.isDeleted == 0 }.map { it.toModel() }

    /** Satu baris v_Barang per barang yang berlaku, stok dijumlah atas semua lokasi. */
    suspend fun getVBarangList(): List<v_BarangModel> =
        getVBarangListSemua().groupBy { it.kode }.values
            .map { perLokasi -> perLokasi.first().copy(stok = perLokasi.sumOf { it.stok }) }

    /** Baris v_Barang termasuk barang yang sudah dihapus (tombstone). */
    suspend fun getVBarangListTermasukTerhapus(): List<v_BarangModel> = dao.selectAllVBarang().map { it.toModel() }

    suspend fun getBarangByKode(kode: String): BarangModel? = dao.selectByKode(kode)?.toModel()

    suspend fun getBarangCount(): Long = dao.count()

    /**
     * Muat daftar barang tenant ke memori untuk [search]. Dengan [lokasiId] terisi hanya baris
     * stok lokasi itu (dan barang tanpa stok) yang diambil.
     */
    suspend fun loadAll(tenantId: String?, lokasiId: String?, includeTerhapus: Boolean = false) {
        val semua = if (includeTerhapus) getVBarangListTermasukTerhapus() else getVBarangListSemua()
        termuat = if (lokasiId.isNullOrBlank()) semua else semua.filter { it.lokasi == null || it.lokasi == lokasiId }
    }

    /** Cari di daftar [loadAll] menurut kode/nama (tanpa beda huruf besar-kecil). */
    fun search(query: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE): PagedResultModel<v_BarangModel> {
        val q = query.trim()
        val cocok = if (q.isEmpty()) termuat else termuat.filter {
            it.kode.contains(q, ignoreCase = true) || (it.nama ?: "").contains(q, ignoreCase = true)
        }
        val dari = ((page - 1).coerceAtLeast(0).toLong() * pageSize).coerceAtMost(cocok.size.toLong()).toInt()
        val sampai = (dari.toLong() + pageSize).coerceAtMost(cocok.size.toLong()).toInt()
        return PagedResultModel(cocok.subList(dari, sampai), cocok.size, page, pageSize)
    }

    /**
     * Simpan barang. Kode dipakai barang aktif lain, atau dipakai sebagai barcode varian/unit/
     * satuan barang lain: [KodeSudahDipakaiException]. Kode milik barang yang sudah dihapus
     * menghidupkan lagi baris itu.
     */
    suspend fun saveBarang(barang: BarangModel): BarangModel {
        val kode = barang.kode.trim()
        require(kode.isNotEmpty()) { "Kode barang harus diisi" }
        val masukan = barang.copy(kode = kode, rowVersion = System.currentTimeMillis(), isDeleted = 0).toEntity()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "Barang",
            kolomKunciAktif = listOf("kode" to kode),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        )
        if (siap == null) {
            val pemegang = dao.selectByKode(kode)
            throw KodeSudahDipakaiException(kode, pemegang?.id, pemegang?.nama)
        }
        if (kodeDipakaiBarcodeLain(kode, siap.kode)) throw KodeSudahDipakaiException(kode, null)
        dao.upsert(siap)
        return siap.toModel()
    }

    /** Simpan [barang] di baris [idPemegang] (gabung ke barang yang sudah memegang kodenya). */
    suspend fun saveBarangAdopsiId(barang: BarangModel, idPemegang: String): BarangModel {
        val lama = dao.selectById(idPemegang)
        val entity = barang.copy(
            id = idPemegang,
            kode = barang.kode.trim(),
            rowVersion = maxOf(System.currentTimeMillis(), (lama?.rowVersion ?: 0L) + 1),
            isDeleted = 0,
        ).toEntity()
        dao.upsert(entity)
        return entity.toModel()
    }

    /** Hapus lunak barang [id]; stoknya tetap tersimpan dan kembali bila barang dihidupkan lagi. */
    suspend fun deleteBarang(id: String) {
        val lama = dao.selectById(id) ?: return
        dao.softDelete(id, maxOf(System.currentTimeMillis(), lama.rowVersion + 1))
    }

    /** Kode barang berikutnya dengan awalan [prefix]: angka terbesar yang sudah ada + 1, 4 digit. */
    suspend fun kodeBerikutnya(prefix: String): String {
        val p = prefix.trim().uppercase()
        val terbesar = dao.selectAllList()
            .mapNotNull { b -> b.kode.takeIf { it.startsWith(p, ignoreCase = true) }?.substring(p.length)?.toIntOrNull() }
            .maxOrNull() ?: 0
        return p + (terbesar + 1).toString().padStart(4, '0')
    }

    private suspend fun kodeDipakaiBarcodeLain(kode: String, kodeBarang: String): Boolean =
        db.barangVarianDao().selectAllList().any { it.isDeleted == 0 && it.barcode == kode && it.kodeBarang != kodeBarang } ||
            db.barangUnitDao().selectByBarcodeIncludeDeleted(kode).any { it.isDeleted == 0 && it.kodeBarang != kodeBarang } ||
            db.barangMultiPriceDao().selectByBarcode(kode).any { it.kode != kodeBarang }

    // ── Stok ────────────────────────────────────────────────────────────────

    /**
     * Stok awal barang [kode] di [lokasi] jadi [stokAwal]; stok berjalan bergeser sebesar selisih
     * stok awal lama dan baru, sehingga mutasi yang sudah ada tetap terhitung.
     */
    suspend fun updateStockAwal(kode: String, lokasi: String, stokAwal: Double, hpp: Double? = null) {
        val stockDao = db.stockDao()
        val now = System.currentTimeMillis()
        val ada = stockDao.selectByKodeLokasi(kode, lokasi)
        if (ada == null) {
            stockDao.upsert(StockEntity(id = idStockBaru(), kode = kode, lokasi = lokasi, stok = stokAwal, awal = stokAwal, hpp = hpp, rowVersion = now))
        } else {
            stockDao.upsert(
                ada.copy(
                    stok = ada.stok + (stokAwal - ada.awal),
                    awal = stokAwal,
                    hpp = ada.hpp ?: hpp,
                    rowVersion = maxOf(now, ada.rowVersion + 1),
                    isSynced = 0,
                )
            )
        }
    }

    /** Barang aktif [kode] dengan stoknya di [lokasi] (stok 0 bila belum ada baris stok di sana); null bila tidak ada. */
    suspend fun getVBarangByKodeAndLokasi(kode: String, lokasi: String): v_BarangModel? {
        val baris = dao.selectVBarangByKode(kode.trim()).map { it.toModel() }
        return baris.firstOrNull { it.lokasi == lokasi } ?: baris.firstOrNull()?.copy(lokasi = lokasi, stok = 0.0)
    }

    /** Seperti [getVBarangByKodeAndLokasi]; tanpa [lokasi] baris stok pertama barang itu. */
    suspend fun getVBarangByKodePreferLokasi(kode: String, lokasi: String?): v_BarangModel? =
        if (lokasi.isNullOrBlank()) dao.selectVBarangByKode(kode.trim()).firstOrNull()?.toModel()
        else getVBarangByKodeAndLokasi(kode, lokasi)

    /** Stok barang [kode] per lokasi. */
    suspend fun getStockPerLokasi(kode: String): List<StockPerLokasi> =
        db.stockDao().selectByKode(kode).map { StockPerLokasi(it.lokasi, it.stok) }

    // ── Data pendamping ─────────────────────────────────────────────────────

    suspend fun getBarangFarmasiByBarang(kode: String): BarangFarmasiModel? =
        db.barangFarmasiDao().selectByBarang(kode)?.toModel()

    /** Data farmasi barang ber-id [id]. */
    suspend fun getFarmasiByBarangId(id: String): BarangFarmasiModel? {
        val kode = dao.selectById(id)?.kode ?: return null
        return getBarangFarmasiByBarang(kode)
    }

    suspend fun getBarangFarmasiAfter(rowVersion: Long): List<BarangFarmasiModel> =
        db.barangFarmasiDao().selectAfter(rowVersion).map { it.toModel() }

    suspend fun getBarangHargaCustomerAfter(rowVersion: Long): List<BarangHargaCustomerModel> =
        db.barangHargaCustomerDao().selectAfter(rowVersion).map { it.toModel() }

    suspend fun getCustomerTypeAfter(rowVersion: Long): List<CustomerTypeModel> =
        db.customerTypeDao().selectAfter(rowVersion).map { it.toModel() }

    suspend fun getMultiPriceAfter(rowVersion: Long): List<BarangMultiPriceModel> =
        db.barangMultiPriceDao().selectAfter(rowVersion).map { it.toModel() }

    suspend fun getMultiPriceByBarang(kode: String): List<BarangMultiPriceModel> =
        db.barangMultiPriceDao().selectByBarang(kode).map { it.toModel() }

    suspend fun getMultiPriceByBarcode(barcode: String): List<BarangMultiPriceModel> =
        db.barangMultiPriceDao().selectByBarcode(barcode).map { it.toModel() }

    suspend fun getSupplierList(): List<SupplierModel> = db.supplierDao().selectAllList().map { it.toModel() }

    // ── Jenis ───────────────────────────────────────────────────────────────

    /** Jenis aktif, urut kode. */
    suspend fun getJenisList(): List<JenisModel> = db.jenisDao().selectAllList().map { it.toModel() }

    /**
     * Simpan jenis; kode dipakai jenis aktif lain: [KodeSudahDipakaiException]. Kode milik jenis
     * yang sudah dihapus dihidupkan lagi pada baris itu.
     */
    suspend fun saveJenis(jenis: JenisModel): JenisModel {
        val kode = jenis.kode.trim()
        require(kode.isNotEmpty()) { "Kode jenis harus diisi" }
        val masukan = jenis.copy(
            id = jenis.id.ifBlank { "JN-" + UUID.randomUUID() },
            kode = kode,
            rowVersion = System.currentTimeMillis(),
            isDeleted = 0,
        ).toEntity()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "jenis",
            kolomKunciAktif = listOf("kode" to kode),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        ) ?: throw KodeSudahDipakaiException(kode, db.jenisDao().selectByKode(kode)?.id, db.jenisDao().selectByKode(kode)?.nama)
        db.jenisDao().upsert(siap)
        return siap.toModel()
    }

    suspend fun deleteJenis(jenis: JenisModel) {
        db.jenisDao().softDelete(jenis.id, maxOf(System.currentTimeMillis(), jenis.rowVersion + 1))
    }
}
