package snr.keikopos.data

import java.io.File
import java.sql.Connection
import java.sql.DriverManager
import snr.keikopos.db.folderData

/**
 * Setelan lokal (kunci/nilai) mesin ini, disimpan di berkas SQLite `settings.db` di folder data.
 *
 * Setiap setelan milik satu tenant (email pemilik DB aktif, lihat [pemasokTenant]) atau milik
 * mesin (tenant kosong). Pembacaan setelan tenant jatuh ke nilai mesin bila tenant belum punya
 * nilainya, kecuali selama [setTanpaWarisanGlobal] aktif.
 */
class AppSettingService {
    companion object {
        /** Tenant yang dipakai paksa (selama login, sebelum DB tenant terbuka). */
        @Volatile
        var tenantPaksa: String? = null

        /** Pemasok email pemilik DB aktif; dipasang di startApp(). */
        @Volatile
        var pemasokTenant: () -> String? = { null }

        @Volatile
        private var tanpaWarisanGlobal = false

        /** Selama aktif, tenant tidak mewarisi nilai setelan mesin. */
        fun setTanpaWarisanGlobal(aktif: Boolean) {
            tanpaWarisanGlobal = aktif
        }

        private const val MESIN = ""
        private const val KUNCI_TENANT_DIKENAL = "tenant_dikenal"
        private const val KUNCI_TENANT_AKTIF = "tenant_aktif"

        private var koneksi: Connection? = null
        private var berkasKoneksi: File? = null

        /** Koneksi ke settings.db; dibuka ulang bila folder data berubah (mis. home lain). */
        @Synchronized
        private fun <T> pakai(blok: (Connection) -> T): T {
            val berkas = File(folderData(), "settings.db")
            if (koneksi == null || berkas != berkasKoneksi) {
                koneksi?.close()
                berkas.parentFile?.mkdirs()
                koneksi = DriverManager.getConnection("jdbc:sqlite:" + berkas.absolutePath).also { c ->
                    c.createStatement().use {
                        it.executeUpdate(
                            "CREATE TABLE IF NOT EXISTS app_setting (tenant TEXT NOT NULL, kunci TEXT NOT NULL, " +
                                "nilai TEXT, PRIMARY KEY (tenant, kunci))"
                        )
                    }
                }
                berkasKoneksi = berkas
            }
            return blok(koneksi!!)
        }

        private fun normal(email: String?): String? = email?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

        /** Baris setelan: null bila tidak ada; isinya null bila tenant menghapus nilainya. */
        private fun bacaBaris(tenant: String, kunci: String): Array<String?>? = pakai { c ->
            c.prepareStatement("SELECT nilai FROM app_setting WHERE tenant = ? AND kunci = ?").use { st ->
                st.setString(1, tenant)
                st.setString(2, kunci)
                st.executeQuery().use { rs -> if (rs.next()) arrayOf(rs.getString(1)) else null }
            }
        }

        private fun baca(tenant: String, kunci: String): String? = bacaBaris(tenant, kunci)?.get(0)

        /**
         * Null menghapus setelan mesin; di tenant, null disimpan sebagai baris kosong supaya nilai
         * mesin tidak terbaca lagi untuk tenant itu (mis. token tenant lain).
         */
        private fun tulis(tenant: String, kunci: String, nilai: String?) = pakai { c ->
            if (nilai == null && tenant == MESIN) {
                c.prepareStatement("DELETE FROM app_setting WHERE tenant = ? AND kunci = ?").use { st ->
                    st.setString(1, tenant)
                    st.setString(2, kunci)
                    st.executeUpdate()
                }
            } else {
                c.prepareStatement("INSERT OR REPLACE INTO app_setting (tenant, kunci, nilai) VALUES (?, ?, ?)").use { st ->
                    st.setString(1, tenant)
                    st.setString(2, kunci)
                    st.setString(3, nilai)
                    st.executeUpdate()
                }
            }
        }
    }

    private fun tenantSekarang(): String? = normal(tenantPaksa ?: pemasokTenant())

    /** Nilai setelan untuk tenant aktif, jatuh ke nilai mesin bila tenant belum mengisinya. */
    fun getItem(key: String): String? {
        val tenant = tenantSekarang() ?: return baca(MESIN, key)
        bacaBaris(tenant, key)?.let { return it[0] }
        return if (tanpaWarisanGlobal) null else baca(MESIN, key)
    }

    /** Simpan setelan untuk tenant aktif (atau mesin bila belum ada tenant); null menghapus. */
    fun setItem(key: String, value: String?) {
        tulis(tenantSekarang() ?: MESIN, key, value)
    }

    fun removeItem(key: String) = setItem(key, null)

    /** Nama printer barcode (setelan "BarcodePrinterType"). */
    fun getBarcodePrinterType(): String? = getItem(AppSettingKeys.BARCODE_PRINTER_NAME)

    /** Label ukuran label barcode tersimpan ([LabelSize.label]); kosong bila belum diatur. */
    fun getBarcodeLabelSize(): String = getItem(AppSettingKeys.BARCODE_LABEL_SIZE).orEmpty()

    fun getStoreName(): String = getItem(AppSettingKeys.STORE_NAME).orEmpty()
    /** Setelan angka desimal [key]; kosong atau bukan angka → [bawaan]. */
    fun getDecimalItem(key: String, bawaan: Double): Double = getItem(key)?.toDoubleOrNull() ?: bawaan

    fun setDecimalItem(key: String, value: Double) = setItem(key, value.toString())

    /** Printer dapur (nama printer sistem, atau path berkas) dari Pengaturan > Peralatan Kasir. */
    fun getKitchenPrinterName(): String = getItem(AppSettingKeys.KITCHEN_PRINTER_NAME)?.trim().orEmpty()

    /** Baris kosong sebelum potong kertas pada cetakan dapur. */
    fun getKitchenLf(): Int = getItem(AppSettingKeys.KITCHEN_LF)?.toIntOrNull() ?: 4

    /** Printer struk menerima data mentah ESC/POS (bukan hanya cetak teks biasa). */
    fun isPrinterSupportRaw(): Boolean = getItem(AppSettingKeys.PRINTER_SUPPORT_RAW) == "1"

    /** Nilai setelan milik tenant [email] tanpa warisan mesin. */
    fun getItemTenant(email: String, key: String): String? = normal(email)?.let { baca(it, key) }

    /**
     * Bekukan setelan mesin ke tenant [email]: setiap nilai mesin yang belum diisi tenant itu
     * disalin ke tenant, supaya perubahan setelan mesin sesudahnya tidak mengubah tenant asal.
     */
    fun kunciSetelanGlobalKe(email: String?) {
        val tenant = normal(email) ?: return
        pakai { c ->
            c.prepareStatement(
                "INSERT OR IGNORE INTO app_setting (tenant, kunci, nilai) " +
                    "SELECT ?, kunci, nilai FROM app_setting WHERE tenant = ? AND kunci NOT IN (?, ?)"
            ).use { st ->
                st.setString(1, tenant)
                st.setString(2, MESIN)
                st.setString(3, KUNCI_TENANT_DIKENAL)
                st.setString(4, KUNCI_TENANT_AKTIF)
                st.executeUpdate()
            }
        }
    }

    /** Email tenant yang pernah login di mesin ini. */
    val tenantDikenal: List<String>
        get() = baca(MESIN, KUNCI_TENANT_DIKENAL).orEmpty().lines().filter { it.isNotBlank() }

    fun tambahTenantDikenal(email: String) {
        val tenant = normal(email) ?: return
        if (tenant !in tenantDikenal) tulis(MESIN, KUNCI_TENANT_DIKENAL, (tenantDikenal + tenant).joinToString("\n"))
    }

    /** Tenant yang terakhir aktif; DB-nya dibuka lagi saat aplikasi dimulai. */
    val tenantAktif: String?
        get() = baca(MESIN, KUNCI_TENANT_AKTIF)

    fun setTenantAktif(email: String) {
        normal(email)?.let { tulis(MESIN, KUNCI_TENANT_AKTIF, it) }
    }
}
