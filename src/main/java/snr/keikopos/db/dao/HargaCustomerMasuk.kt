package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.BarangHargaCustomerEntity

/** Hasil [siapkanHargaCustomerMasuk]: baris yang boleh disimpan dan baris yang ditolak. */
data class HasilHargaCustomerMasuk(
    val diterima: List<BarangHargaCustomerEntity>,
    val ditolak: List<BarangHargaCustomerEntity>,
)

/**
 * Saring harga per tipe customer yang masuk (impor/sinkron) sebelum di-upsert:
 * - barangnya tidak ada di master aktif, atau tipe customer-nya tidak ada: ditolak;
 * - pasangan (barang, tipe) sudah dipegang baris lain: id baris itu dipakai, supaya tidak kembar.
 * Baris diterima bertanda [isSynced]; bila bukan [dariServer], versinya dinaikkan ke sekarang.
 */
suspend fun siapkanHargaCustomerMasuk(
    db: KeikoDatabase,
    masuk: List<BarangHargaCustomerEntity>,
    isSynced: Int,
    dariServer: Boolean,
): HasilHargaCustomerMasuk {
    val tipe = db.customerTypeDao().selectAllActive().map { it.id }.toSet()
    val diterima = mutableListOf<BarangHargaCustomerEntity>()
    val ditolak = mutableListOf<BarangHargaCustomerEntity>()
    val sekarang = System.currentTimeMillis()
    for (h in masuk) {
        val barang = db.barangDao().selectById(h.kodeBarang)
        if (barang == null || barang.isDeleted != 0 || h.customerTypeId !in tipe) {
            ditolak.add(h); continue
        }
        val lama = db.barangHargaCustomerDao().selectByBarang(h.kodeBarang).firstOrNull { it.customerTypeId == h.customerTypeId }
        val id = lama?.id ?: h.id
        val versi = if (dariServer) h.rowVersion else maxOf(sekarang, (lama?.rowVersion ?: 0L) + 1, h.rowVersion)
        diterima.add(h.copy(id = id, rowVersion = versi, isSynced = isSynced, isDeleted = h.isDeleted))
    }
    return HasilHargaCustomerMasuk(diterima, ditolak)
}
