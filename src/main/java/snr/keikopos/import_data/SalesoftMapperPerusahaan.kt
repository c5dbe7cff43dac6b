package snr.keikopos.import_data

import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.db.entities.copy

/**
 * Mapper murni Setting Salesoft → Setting Keiko (perusahaan). Di Salesoft, "Setting" disimpan di
 * tabel My_Setting. Yg dipetakan hanya field konfigurasi:
 *   - PPN → PPN_Aktif : aktif bila PPN != 0.
 *   - PPN_Val         → PPN_Persen
 *   - Point_Conversion → Poin_Konversi
 * Pembulatan ikut di-query tapi TIDAK dipetakan; field Salesoft lain di-skip.
 */
object SalesoftMapperPerusahaan {
    /**
     * TOP 1 means only the first row is read, so a table with several rows uses whichever one the
     * server returns first.
     */
    fun queryMySetting(): String = "SELECT TOP 1 PPN, PPN_Val, Point_Conversion, Pembulatan FROM My_Setting"

    /** Terapkan baris My_Setting Salesoft ke row perusahaan: update HANYA field konfigurasi
     *  yg dimapping (ppnAktif, ppnPersen, poinKonversi) plus lastUpdated; field identitas
     *  (nama/alamat/…) dibiarkan apa adanya. */
    fun terapkanKe(
        perusahaan: PerusahaanEntity,
        baris: Map<String, Any?>,
        sekarang: Long
    ): PerusahaanEntity {
        // Any nonzero value, including negatives or strings like "1,0", turns PPN on; a missing
        // column counts as 0 and turns it off.
        val ppnAktif = numOr0(baris["PPN"]) != 0.0
        // isSynced is reset to 0 so the changed configuration is treated as not yet synced.
        return perusahaan.copy(
            ppnAktif = ppnAktif,
            ppnPersen = numOr0(baris["PPN_Val"]),
            poinKonversi = numOr0(baris["Point_Conversion"]),
            lastUpdated = sekarang,
            isSynced = 0
        )
    }

    /**
     * Commas are stripped rather than treated as decimals, so "1,5" parses as 15.0; unparseable
     * text becomes 0.0.
     */
    private fun numOr0(v: Any?): Double = when (v) {
        null -> 0.0
        is Boolean -> if (v) 1.0 else 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().replace(",", "").toDoubleOrNull() ?: 0.0
    }
}
