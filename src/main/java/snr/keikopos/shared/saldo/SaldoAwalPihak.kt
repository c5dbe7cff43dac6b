package snr.keikopos.shared.saldo

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import snr.keikopos.db.dao.SettingTokoDao
import snr.keikopos.db.entities.SettingTokoEntity

/**
 * Saldo awal (terkunci) per pihak — supplier "S.<kode>" dan customer "C.<kode>" — dengan
 * tanggal titik tolaknya, disimpan di SettingToko (ikut sinkron ke server dan terminal lain).
 * Kartu hutang/piutang memakai saldo ini sebagai saldo awal blok pihak bila ada.
 */
object SaldoAwalPihak {
    const val KODE_PETA = "saldoAwalPihak.peta"
    const val KODE_TANGGAL = "saldoAwalPihak.tanggal"

    /** Kunci peta satu pihak: [jenis] "S" (supplier) atau "C" (customer) + kode. */
    fun kunciPeta(jenis: String, kode: String): String = "$jenis.$kode"

    /** Simpan peta saldo supplier dan customer (per kode) beserta [tanggal] titik tolaknya. */
    suspend fun simpan(
        dao: SettingTokoDao,
        saldoSupplier: Map<String, Double>,
        saldoCustomer: Map<String, Double>,
        tanggal: String,
        oleh: String,
    ) {
        val peta = LinkedHashMap<String, JsonPrimitive>()
        saldoSupplier.forEach { (kode, saldo) -> peta[kunciPeta("S", kode)] = JsonPrimitive(saldo) }
        saldoCustomer.forEach { (kode, saldo) -> peta[kunciPeta("C", kode)] = JsonPrimitive(saldo) }
        tulis(dao, KODE_PETA, JsonObject(peta).toString(), "Saldo awal terkunci supplier/customer", oleh)
        tulis(dao, KODE_TANGGAL, tanggal, "Tanggal titik tolak saldo awal pihak", oleh)
    }

    /** Peta saldo terkunci (kunci [kunciPeta]); kosong bila belum pernah disimpan. */
    suspend fun muatSaldo(dao: SettingTokoDao): Map<String, Double> {
        val nilai = dao.selectByKode(KODE_PETA)?.nilai ?: return emptyMap()
        val obj = runCatching { Json.parseToJsonElement(nilai).jsonObject }.getOrNull() ?: return emptyMap()
        return obj.mapNotNull { (k, v) -> runCatching { v.jsonPrimitive.doubleOrNull }.getOrNull()?.let { k to it } }.toMap()
    }

    /** Tanggal titik tolak (yyyy-MM-dd); "" bila belum pernah disimpan. */
    suspend fun muatTanggal(dao: SettingTokoDao): String = dao.selectByKode(KODE_TANGGAL)?.nilai.orEmpty()

    private suspend fun tulis(dao: SettingTokoDao, kode: String, nilai: String, keterangan: String, oleh: String) {
        val lama = dao.selectByKodeIncludeDeleted(kode)
        dao.upsert(
            (lama ?: SettingTokoEntity(kode = kode, cabangKode = kode, nilai = nilai))
                .copy(nilai = nilai, keterangan = keterangan, updatedOleh = oleh, updatedAt = System.currentTimeMillis(), isDeleted = 0)
        )
    }
}
