package snr.keikopos.db.dao

import snr.keikopos.db.entities.BarangHargaCustomerEntity

/** Satu harga tipe customer dari form barang. */
data class HargaTipeForm(val customerTypeId: String, val namaTipe: String, val harga: Double)

/**
 * Simpan harga per tipe customer barang [kodeBarang] dari form: harga > 0 disimpan (baris lama
 * untuk pasangan barang+tipe yang sama dipakai ulang), harga <= 0 menghapus lunak baris yang ada.
 */
suspend fun simpanHargaBarangDariForm(
    dao: BarangHargaCustomerDao,
    kodeBarang: String,
    input: List<HargaTipeForm>,
    now: Long,
) {
    val lama = dao.selectByBarang(kodeBarang)
    for (h in input) {
        val ada = lama.filter { it.customerTypeId == h.customerTypeId }.maxByOrNull { it.rowVersion }
        if (h.harga > 0.0) {
            if (ada != null && ada.isDeleted == 0 && ada.harga == h.harga) continue
            dao.upsert(
                BarangHargaCustomerEntity(
                    id = ada?.id ?: "HC-$kodeBarang-${h.customerTypeId}",
                    kodeBarang = kodeBarang,
                    customerTypeId = h.customerTypeId,
                    harga = h.harga,
                    rowVersion = maxOf(now, (ada?.rowVersion ?: 0L) + 1),
                )
            )
        } else if (ada != null && ada.isDeleted == 0) {
            dao.upsert(ada.copy(isDeleted = 1, isSynced = 0, rowVersion = maxOf(now, ada.rowVersion + 1)))
        }
    }
}
