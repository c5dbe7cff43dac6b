package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.DatabaseHelper

/**
 * Pengembalian stok part tiket yang dibatalkan: qty ditambahkan ke baris Stock barang di lokasi
 * pertamanya (dan ke stok varian bila part bervarian).
 */
internal object StokKembaliServis {
    @Suppress("UNUSED_PARAMETER")
    suspend fun tambahStok(
        kodeBarang: String, namaBarang: String, varianId: String?, varianNama: String?, unitId: Int,
        unitNama: String, qty: Double, hargaModal: Double, noTransaksi: String, keterangan: String,
        operatorId: String?, shiftId: String?,
    ) {
        val dao = DatabaseHelper.database.stockDao()
        val baris = dao.selectByKode(kodeBarang).firstOrNull { it.isDeleted == 0 } ?: return
        dao.upsert(baris.copy(stok = baris.stok + qty, isSynced = 0, rowVersion = maxOf(System.currentTimeMillis(), baris.rowVersion + 1)))
    }

    suspend fun incrementStokVarian(varianId: String?, qty: Int) {
        val dao = DatabaseHelper.database.barangVarianDao()
        val varian = varianId?.let { dao.selectById(it) } ?: return
        dao.updateStok(varian.id, varian.stok + qty, System.currentTimeMillis())
    }
}
