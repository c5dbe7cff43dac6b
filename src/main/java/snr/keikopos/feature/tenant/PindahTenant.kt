package snr.keikopos.feature.tenant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.ukuranDbTenant
import snr.keikopos.global.AppState
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.SupportModeKlien
import snr.keikopos.shared.repository.AksiLog

/**
 * Pintu tunggal pindah-tenant di sisi klien.
 *
 * Pilihan tenant diambil dari [AppSettingService.tenantDikenal] ditambah
 * pemilik DB yang sedang aktif.
 */
object PindahTenant {
    /**
     * Mengembalikan alasan pindah tenant harus ditolak, atau null bila aman.
     */
    var penghalang: () -> String? = { null }

    /**
     * Menutup jendela kerja yang masih terbuka sebelum DB aktif diganti.
     */
    var tutupJendelaKerja: () -> Unit = {}

    /** Titik catat log tunggal modul tenant di sisi klien. */
    var catat: (String) -> Unit = { println("[PindahTenant] $it") }

    /**
     * Menyusun daftar tenant yang bisa dipilih.
     *
     * Nama diambil dari setelan lokal `store_name`, fallback ke `naPer`, lalu ke
     * email. Pemilik DB aktif juga disertakan walau belum tercatat sebagai
     * tenant dikenal.
     */
    fun daftar(): List<TenantPilihan> {
        val svc = AppSettingService()
        val pemilikDb = DatabaseHelper.pemilikDb ?: SessionManager.getInstance().muEmail
        // The owner is normalized (trimmed, lowercased) so it matches known-tenant entries and
        // distinct() removes the duplicate.
        val aktif = pemilikDb?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        val semua = (svc.tenantDikenal + listOfNotNull(aktif)).distinct()
        val hasil = semua.map { email ->
            val nama = svc.getItemTenant(email, "store_name")?.takeIf { it.isNotBlank() }
                ?: svc.getItemTenant(email, "naPer")?.takeIf { it.isNotBlank() }
                ?: email
            TenantPilihan(
                email = email,
                namaUsaha = nama,
                aktif = email == aktif,
                punyaSesi = punyaSesiTersimpan(svc, email),
                ukuranByte = runCatching { ukuranDbTenant(email) }.getOrDefault(0L),
            )
        }
        catat("daftar tenant: ${hasil.joinToString("; ") {
            "${it.email} ukuran=${it.ukuranByte} adaData=${it.adaData} sesi=${it.punyaSesi} aktif=${it.aktif}"
        }}")
        return hasil
    }

    /**
     * A stored session needs muEmail plus at least one of jwt_token or keiko_token; muEmail alone
     * is not enough.
     */
    private fun punyaSesiTersimpan(svc: AppSettingService, email: String): Boolean =
        !svc.getItemTenant(email, "muEmail").isNullOrBlank() &&
            (!svc.getItemTenant(email, "jwt_token").isNullOrBlank() ||
                !svc.getItemTenant(email, "keiko_token").isNullOrBlank())

    /**
     * Berpindah ke tenant [email].
     *
     * Urutan langkah:
     *  1. Tolak (Gagal) bila email kosong atau [penghalang] memberi alasan.
     *  2. `kunciSetelanGlobalKe` tenant asal.
     *  3. Bila DB tujuan belum berisi data → [HasilPindahTenant.ButuhUnduh].
     *  4. Tutup [tutupJendelaKerja], lalu [BackgroundSyncManager.stopDanTunggu].
     *  5. Ganti DB aktif di dispatcher latar.
     *  6. Catat tenant aktif, `setTanpaWarisanGlobal`, `refreshLocalData` + `muatUlangSesiDariDb`.
     *  7. Siapkan sesi Mode Support bila perlu, lalu `AppState.muatUlangUi()`.
     *  8. Jalankan `BackgroundSyncManager.start()` HANYA bila tenant sudah punya sesi (punyaSesi).
     */
    suspend fun pindahKe(email: String): HasilPindahTenant {
        val target = email.trim().lowercase()
        if (target.isEmpty()) return HasilPindahTenant.Gagal("Email tenant kosong.")
        penghalang()?.let { return HasilPindahTenant.Gagal(it) }

        val svc = AppSettingService()
        val sm = SessionManager.getInstance()
        val pemilikDb = DatabaseHelper.pemilikDb ?: sm.muEmail
        val asal = pemilikDb?.trim()?.lowercase()
        // Switching to the tenant that is already active does nothing: no lock, no sync stop, no
        // reload.
        if (target == asal) return HasilPindahTenant.Sukses(target, sesiSiap = false)

        // Bekukan setelan global ke tenant asal sebelum konteks berubah; kegagalan diabaikan.
        runCatching { svc.kunciSetelanGlobalKe(asal) }

        val punyaSesi = punyaSesiTersimpan(svc, target)

        // A size that cannot be read counts as 0, so an unreadable DB also yields ButuhUnduh
        // instead of an error.
        val ukuranSekarang = runCatching { ukuranDbTenant(target) }.getOrDefault(0L)
        if (ukuranSekarang <= 0L) {
            catat("$target belum punya data layak di PC ini: $ukuranSekarang byte")
            return HasilPindahTenant.ButuhUnduh(target, ukuranSekarang)
        }

        // A failure after this point lands in the catch as Gagal, but sync may already be stopped
        // and the DB already swapped; nothing here restarts sync or reverts the DB.
        try {
            runCatching { tutupJendelaKerja() }
            // Hentikan sync lama dan tunggu sampai berhenti sebelum DB diganti.
            BackgroundSyncManager.stopDanTunggu()
            // Penggantian DB aktif dijalankan di luar thread UI.
            withContext(Dispatchers.Default) { pindahKeLatar(target) }
            svc.tambahTenantDikenal(target)
            svc.setTenantAktif(target)

            // Tenant tanpa sesi tersimpan tidak mewarisi setelan global selama transisi.
            AppSettingService.setTanpaWarisanGlobal(!punyaSesi)
            // The finally resets the no-inheritance flag even if session reload throws, so
            // global-setting inheritance is never left switched off.
            try {
                // A tenant without a session gets muEmail seeded so the session reload has an
                // identity to load.
                if (!punyaSesi) svc.setItem("muEmail", target)

                sm.refreshLocalData()
                sm.muatUlangSesiDariDb()
            } finally {
                AppSettingService.setTanpaWarisanGlobal(false)
            }

            // Mode Support: siapkan sesi dari hak akses DB tenant bila belum ada pengguna.
            if (SupportModeKlien.aktif()) {
                val userId = sm.userId
                // A support session is built only when there is no user or no access rights yet.
                // The level is the first "Administrator" entry, or else the one with the longest
                // permissions string.
                if (userId.isNullOrBlank() || sm.currentHakAkses == null) {
                    val levelSupport = runCatching {
                        val dao = DatabaseHelper.database.hakAksesDao()
                        val semua = dao.getAllHakAkses()
                        (semua.firstOrNull { it.level.equals("Administrator", ignoreCase = true) }
                            ?: semua.maxByOrNull { it.permissions?.length ?: 0 })?.level
                    }.getOrNull()
                    // With no access rows the switch still ends as Sukses, only without a support
                    // session.
                    if (levelSupport == null) {
                        println("[Support] pindah ke $target gagal menyiapkan sesi: hak akses kosong di DB tenant.")
                    } else {
                        sm.setLevel(levelSupport)
                        sm.userId = "SUPPORT"
                        sm.setUserName("Mode Support")
                        sm.muatUlangSesiDariDb()
                    }
                }
            }

            // The DB-changed mark is set before the UI reload so screens see the new DB when they
            // refresh.
            AppState.tandaiDbDiganti()
            AppState.muatUlangUi()

            // Sinkronisasi latar belakang dihidupkan lagi hanya bila tenant tujuan
            // sudah memiliki sesi tersimpan.
            if (punyaSesi) {
                BackgroundSyncManager.start()
                BackgroundSyncManager.triggerImmediateSync()
            }

            runCatching {
                AksiLog.catat(
                    "pindah_tenant",
                    "Session",
                    target,
                    detail = "dari=${asal ?: "-"} support=${SupportModeKlien.aktif()}",
                )
            }
            // sesiSiap is true only when the target had no stored session, the inverse of
            // punyaSesi; the same-tenant early return reports false.
            return HasilPindahTenant.Sukses(target, sesiSiap = !punyaSesi)
        } catch (t: Throwable) {
            return HasilPindahTenant.Gagal(t.message ?: t::class.simpleName ?: "Gagal pindah ke tenant $target.")
        }
    }
}
