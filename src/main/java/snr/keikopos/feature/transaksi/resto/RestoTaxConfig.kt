/*
 * Holds the restaurant's regional tax, service and VAT percentages and turns a subtotal into a
 * truncated breakdown with a grand total. Saving writes the three percentages to the AppSetting
 * cache right away, then writes them to SettingToko rows on a background coroutine and asks for a
 * sync. muat reads only the cache, while muatTersinkron reads the SettingToko rows first, copies
 * them into the cache and falls back to the cache per value. includeServiceDiTax is not written or
 * read by either path.
 */
package snr.keikopos.feature.transaksi.resto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SettingTokoEntity
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.SyncKick

data class RestoTaxConfig(
    val pajakDaerahPersen: Double = 10.0,
    val servicePersen: Double = 5.0,
    val includeServiceDiTax: Boolean = true,
    val ppnPersen: Double = 0.0
) {
    /**
     * Example: subtotal 10050 at 10%, 5% and 11% with service included gives tax 1005, service 502
     * (from 502.5), VAT base 10552 and VAT 1160 (from 1160.72), so the grand total is 12717.
     */
    fun hitung(subtotal: Double): TaxResult {
        // Nilai pajak & service dibulatkan ke bawah (dipotong ke bilangan bulat)
        val pajakDaerah = (subtotal * pajakDaerahPersen / 100).toLong().toDouble()
        val service = (subtotal * servicePersen / 100).toLong().toDouble()
        // Service is added to the VAT base only when includeServiceDiTax is set; the regional tax
        // is never in that base.
        val ppnBase = if (includeServiceDiTax) subtotal + service else subtotal
        val ppn = (ppnBase * ppnPersen / 100).toLong().toDouble()
        val grandTotal = subtotal + pajakDaerah + service + ppn

        return TaxResult(subtotal, pajakDaerah, service, ppn, grandTotal)
    }

    /**
     * The cache write is synchronous, so muat sees the new values as soon as this returns, but the
     * database write runs later and may not have finished yet.
     */
    fun simpan(appSetting: AppSettingService = AppSettingService()) {
        tulisCache(appSetting)
        tulisSettingToko()
    }

    /** Tulis nilai ke cache AppSetting. */
    private fun tulisCache(appSetting: AppSettingService) {
        appSetting.setDecimalItem("resto_pajak_daerah_persen", pajakDaerahPersen)
        appSetting.setDecimalItem("resto_service_persen", servicePersen)
        appSetting.setDecimalItem("resto_ppn_persen", ppnPersen)
    }

    /** Tulis nilai ke SettingToko di background, lalu minta sinkronisasi. */
    private fun tulisSettingToko() {
        // This is fire-and-forget: the caller has already returned, so failures can only be logged
        // in the catch block, not passed back.
        scope.launch {
            try {
                val dao = DatabaseHelper.database.settingTokoDao()
                val now = System.currentTimeMillis()
                val oleh = labelDevice()
                val entries = listOf(
                    Triple("resto.pajakDaerahPersen", pajakDaerahPersen, "Pajak Daerah resto (%)"),
                    Triple("resto.servicePersen", servicePersen, "Service charge resto (%)"),
                    Triple("resto.ppnPersen", ppnPersen, "PPN resto (%)")
                )

                entries.forEach { (kode, nilai, ket) ->
                    val existing = dao.selectByKode(kode)
                    // A missing row is inserted as a full, non-deleted entity; an existing row
                    // only gets its value, updater and timestamp changed.
                    if (existing == null) {
                        dao.upsert(
                            SettingTokoEntity(
                                kode = kode,
                                cabangKode = kode,
                                nilai = nilai.toString(),
                                keterangan = ket,
                                updatedOleh = oleh,
                                updatedAt = now,
                                isDeleted = 0
                            )
                        )
                    } else {
                        dao.updateNilai(kode, nilai.toString(), oleh, now)
                    }
                }
                // Runs once, after all three rows are written; if any write throws, the sync is
                // never requested.
                SyncKick.minta()
            } catch (e: Exception) {
                println("[RestoTaxConfig] simpan SettingToko gagal: ${e.message}")
                AppErrorLog.lapor("UI", "tulisSettingToko", "[RestoTaxConfig] simpan SettingToko gagal: ${e.message}", e::class.simpleName)
            }
        }
    }

    companion object {
        /**
         * This scope is shared by every instance and is never cancelled, so its launched writes
         * outlive the caller.
         */
        private val scope = CoroutineScope(Dispatchers.Default)

        private fun labelDevice(): String = try {
            // A blank device id or any throw from SessionManager both give the label "device".
            SessionManager.getInstance().getDeviceId().ifBlank { "device" }
        } catch (_: Throwable) {
            "device"
        }

        /**
         * Reads the cache only; each missing key falls back to the same defaults as the
         * constructor.
         */
        fun muat(appSetting: AppSettingService = AppSettingService()): RestoTaxConfig {
            return RestoTaxConfig(
                pajakDaerahPersen = appSetting.getDecimalItem("resto_pajak_daerah_persen", 10.0),
                servicePersen = appSetting.getDecimalItem("resto_service_persen", 5.0),
                ppnPersen = appSetting.getDecimalItem("resto_ppn_persen", 0.0)
            )
        }

        /**
         * Muat config yg tersinkron: baca SettingToko dulu, di-adopsi ke cache AppSetting,
         * lalu fallback ke cache (AppSetting) kalau belum ada / DB error.
         */
        suspend fun muatTersinkron(appSetting: AppSettingService = AppSettingService()): RestoTaxConfig {
            return try {
                val dao = DatabaseHelper.database.settingTokoDao()
                // These lookups include soft-deleted rows so that a deletion can be passed on to
                // the cache.
                val rowPd = dao.selectByKodeIncludeDeleted("resto.pajakDaerahPersen")
                val rowSvc = dao.selectByKodeIncludeDeleted("resto.servicePersen")
                val rowPpn = dao.selectByKodeIncludeDeleted("resto.ppnPersen")
                // Adopsi (atau dehapus kalau soft-deleted) ke cache.
                rowPd?.let { adopsiKeCache(appSetting, it, "resto_pajak_daerah_persen") }
                rowSvc?.let { adopsiKeCache(appSetting, it, "resto_service_persen") }
                rowPpn?.let { adopsiKeCache(appSetting, it, "resto_ppn_persen") }

                RestoTaxConfig(
                    pajakDaerahPersen = ambil(appSetting, rowPd, "resto_pajak_daerah_persen", 10.0),
                    servicePersen = ambil(appSetting, rowSvc, "resto_service_persen", 5.0),
                    ppnPersen = ambil(appSetting, rowPpn, "resto_ppn_persen", 0.0)
                )
            } catch (e: Exception) {
                println("[RestoTaxConfig] baca SettingToko gagal, pakai cache: ${e.message}")
                // Any database error drops back to the cache alone, so this call still returns a
                // config.
                muat(appSetting)
            }
        }

        private fun adopsiKeCache(appSetting: AppSettingService, row: SettingTokoEntity, cacheKey: String) {
            // Removing the key makes later cache reads return the default. A value that does not
            // parse leaves the cache as it was.
            if (row.isDeleted == 1) appSetting.removeItem(cacheKey)
            else row.nilai.toDoubleOrNull()?.let { appSetting.setDecimalItem(cacheKey, it) }
        }

        /**
         * A non-deleted row with a value that parses wins; otherwise the cache value is used, or d
         * when the cache has none.
         */
        private fun ambil(appSetting: AppSettingService, row: SettingTokoEntity?, cacheKey: String, d: Double): Double =
            row?.takeIf { it.isDeleted != 1 }?.nilai?.toDoubleOrNull() ?: appSetting.getDecimalItem(cacheKey, d)
    }
}
