/*
 * Switches the client's active local database from one tenant to another and offers a dialog for
 * choosing the tenant. daftar builds the choices from the known tenants plus the current database
 * owner. pindahKe does the switch in a fixed order: it stops background sync, opens the target
 * database, reloads the session, refreshes the UI, and restarts sync only for a tenant with a
 * stored session; if any step throws, it goes back to the original database. pindahTenantLengkap
 * wraps pindahKe: when the result is ButuhUnduh, it downloads the tenant database through
 * unduhDataTenant and tries the switch once more. DialogPilihTenant only renders what it is given
 * and reports clicks through callbacks, so the caller runs the switch and passes sedangPindah,
 * progress and errors back in.
 */
package snr.keikopos.feature.tenant

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.ukuranDbTenant
import snr.keikopos.global.AppState
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.SupportModeKlien
import snr.keikopos.shared.repository.AksiLog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.services.DatabaseTransferService
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.urlTenantDiRoot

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
        // A new settings service is built on every call, so the list reflects whatever is stored
        // at that moment.
        val svc = AppSettingService()
        // When DatabaseHelper reports no owner, the email of the logged-in session is used
        // instead.
        val pemilikDb = DatabaseHelper.pemilikDb ?: SessionManager.getInstance().muEmail
        // The owner is trimmed and lowercased so it can be matched against known tenants; a blank
        // owner becomes null and is left out of the list.
        val aktif = pemilikDb?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
        // distinct keeps the first occurrence, so the known tenants stay in their stored order and
        // the active owner is appended only when no identical string is already present.
        val semua = (svc.tenantDikenal + listOfNotNull(aktif)).distinct()
        // The name falls back step by step: a blank store_name moves on to naPer, and a blank
        // naPer falls back to the email itself, which is how the dialog later tells whether a
        // separate email line is needed.
        val hasil = semua.map { email ->
            val nama = svc.getItemTenant(email, "store_name")?.takeIf { it.isNotBlank() }
                ?: svc.getItemTenant(email, "naPer")?.takeIf { it.isNotBlank() }
                ?: email
            // If measuring the database size throws, the size is recorded as 0 instead of aborting
            // the whole list.
            TenantPilihan(
                email = email,
                nama = nama,
                aktif = email == aktif,
                punyaSesi = punyaSesiTersimpan(svc, email),
                ukuranByte = runCatching { ukuranDbTenant(email) }.getOrDefault(0L),
            )
        }
        // All entries are written as a single log line joined by "; " so one listing stays
        // together in the log.
        catat("daftar tenant: ${hasil.joinToString("; ") {
            "${it.email} ukuran=${it.ukuranByte} adaData=${it.adaData} sesi=${it.punyaSesi} aktif=${it.aktif}"
        }}")
        return hasil
    }

    /** Ganti DB aktif ke milik tenant [target]. */
    private fun pindahKeLatar(target: String) {
        // Called only from inside withContext(Dispatchers.Default), both for the forward switch
        // and for the rollback.
        DatabaseHelper.openFor(target)
    }

    /**
     * A session counts as stored only when muEmail is non-blank and at least one of the two tokens
     * is non-blank; for example, muEmail set with only keiko_token present gives true, while a
     * token without muEmail gives false.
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
        // The blocker is checked before any state changes, so a refusal leaves the current tenant
        // untouched.
        penghalang()?.let { return HasilPindahTenant.Gagal(it) }

        val svc = AppSettingService()
        val sm = SessionManager.getInstance()
        val pemilikDb = DatabaseHelper.pemilikDb ?: sm.muEmail
        val asal = pemilikDb?.trim()?.lowercase()
        // Choosing the tenant that is already active returns success straight away without closing
        // windows, stopping sync or reopening anything.
        if (target == asal) return HasilPindahTenant.Sukses(target, perluLogin = false)

        // Bekukan setelan global ke tenant asal sebelum konteks berubah; kegagalan diabaikan.
        runCatching { svc.kunciSetelanGlobalKe(asal) }

        // Read once before the switch because both the inheritance flag and the sync restart below
        // depend on this same value.
        val punyaSesi = punyaSesiTersimpan(svc, target)

        // This check runs before any teardown, so a tenant with no local data (size 0, or an error
        // while measuring) leaves the current tenant and its sync running.
        val ukuranSekarang = runCatching { ukuranDbTenant(target) }.getOrDefault(0L)
        if (ukuranSekarang <= 0L) {
            catat("$target belum punya data layak di PC ini: $ukuranSekarang byte")
            return HasilPindahTenant.ButuhUnduh(target, ukuranSekarang)
        }

        // A failure after this point lands in the catch, which reopens the original DB when it
        // was swapped and restarts sync for an original tenant that has a stored session.
        var dbDiganti = false
        try {
            // A failure while closing the work windows is swallowed and does not stop the switch.
            runCatching { tutupJendelaKerja() }
            // Hentikan sync lama dan tunggu sampai berhenti sebelum DB diganti.
            BackgroundSyncManager.stopDanTunggu()
            // Penggantian DB aktif dijalankan di luar thread UI.
            dbDiganti = true
            withContext(Dispatchers.Default) { pindahKeLatar(target) }
            // The target is recorded as both known and active only after its database has opened
            // successfully.
            svc.tambahTenantDikenal(target)
            svc.setTenantAktif(target)

            // Tenant tanpa sesi tersimpan tidak mewarisi setelan global selama transisi.
            AppSettingService.setTanpaWarisanGlobal(!punyaSesi)
            // The finally block turns inheritance back on even when the refresh or the session
            // reload throws.
            try {
                // A tenant without a stored session has its muEmail written with the target email
                // while inheritance is off.
                if (!punyaSesi) svc.setItem("muEmail", target)

                // The local data is refreshed first and the session is then reloaded, both reading
                // from the database that was just opened.
                sm.refreshLocalData()
                sm.muatUlangSesiDariDb()
            } finally {
                AppSettingService.setTanpaWarisanGlobal(false)
            }
            // The repository switcher is built again from the target's mode and server on next use.
            RepositoryHelper.resetSwitcher()

            // Mode Support: siapkan sesi dari hak akses DB tenant bila belum ada pengguna.
            if (SupportModeKlien.aktif()) {
                // A Support session is set up only when no user id or no access rights were loaded
                // for the new database.
                val userId = sm.userId
                if (userId.isNullOrBlank() || sm.currentHakAkses == null) {
                    // The level chosen is the first one named Administrator in any letter case; if
                    // there is none, the level with the longest permissions string is used. For
                    // example, levels Kasir with 12 characters and Gudang with 30 characters give
                    // Gudang. An empty table or an exception gives null.
                    val levelSupport = runCatching {
                        val dao = DatabaseHelper.database.hakAksesDao()
                        val semua = dao.getAllHakAkses()
                        (semua.firstOrNull { it.level.equals("Administrator", ignoreCase = true) }
                            ?: semua.maxByOrNull { it.permissions?.length ?: 0 })?.level
                    }.getOrNull()
                    if (levelSupport == null) {
                        println("[Support] pindah ke $target gagal menyiapkan sesi: hak akses kosong di DB tenant.")
                    } else {
                        // The level, user id and name are set first, and the session is then
                        // reloaded so the access rights for that level are read from the tenant
                        // database.
                        sm.setLevel(levelSupport)
                        sm.userId = "SUPPORT"
                        sm.setUserName("Mode Support")
                        sm.muatUlangSesiDariDb()
                    }
                }
            }

            // The database change is flagged before the UI reload so the reload sees the new
            // database.
            AppState.tandaiDbDiganti()
            AppState.muatUlangUi()

            // Sinkronisasi latar belakang dihidupkan lagi hanya bila tenant tujuan
            // sudah memiliki sesi tersimpan.
            if (punyaSesi) {
                BackgroundSyncManager.start()
                // After the restart, a sync is triggered at once instead of waiting for the next
                // scheduled run.
                BackgroundSyncManager.triggerImmediateSync()
            }

            // A logging failure is ignored and does not affect the success result.
            runCatching {
                AksiLog.catat(
                    "pindah_tenant",
                    "Session",
                    target,
                    detail = "dari=${asal ?: "-"} support=${SupportModeKlien.aktif()}",
                )
            }
            // perluLogin is true only when the target had no stored session, the inverse of
            // punyaSesi; the same-tenant early return reports false.
            return HasilPindahTenant.Sukses(target, perluLogin = !punyaSesi)
        } catch (t: Throwable) {
            // Kembalikan DB tenant asal dan sync latar sebelum hasil dilaporkan.
            withContext(NonCancellable) {
                // runCatching keeps a failure during rollback from replacing the original error
                // that is reported below.
                runCatching {
                    // The rollback reopens the original database only when a swap was attempted
                    // and an original owner is known, and it repeats the forward steps in the same
                    // order.
                    if (dbDiganti && asal != null) {
                        withContext(Dispatchers.Default) { pindahKeLatar(asal) }
                        svc.setTenantAktif(asal)
                        sm.refreshLocalData()
                        sm.muatUlangSesiDariDb()
                        RepositoryHelper.resetSwitcher()
                        AppState.tandaiDbDiganti()
                        AppState.muatUlangUi()
                    }
                    // Sync is restarted whether or not the database was swapped, because
                    // stopDanTunggu may already have stopped it before the failure.
                    if (asal != null && punyaSesiTersimpan(svc, asal)) BackgroundSyncManager.start()
                }
            }
            // Cancellation is rethrown only after the rollback has run; NonCancellable lets that
            // rollback finish even though the coroutine is cancelled.
            if (t is CancellationException) throw t
            // The error text falls back from the exception message, to the exception class name,
            // to a generic message that names the target.
            return HasilPindahTenant.Gagal(t.message ?: t::class.simpleName ?: "Gagal pindah ke tenant $target.")
        }
    }
}

/**
 * The value works out to 4 × 1024 × 1024 = 4,194,304 bytes.
 */
@Deprecated("Pakai TenantPilihan.adaData (berkas ada), bukan ambang ukuran.")
const val AMBANG_DB_BERISI = 4L * 1024 * 1024

/**
 * Pindah ke tenant lewat [PindahTenant.pindahKe]; bila data tenant belum ada di
 * PC ini ([HasilPindahTenant.ButuhUnduh]), unduh dulu databasenya lalu coba pindah lagi.
 * [onProgres] menerima teks status, [onUnduh] menerima byte diterima & total.
 */
suspend fun pindahTenantLengkap(
    email: String,
    onProgres: (String) -> Unit = {},
    onUnduh: ((diterima: Long, total: Long) -> Unit)? = null,
): HasilPindahTenant {
    // If the first attempt returns anything other than ButuhUnduh (success or failure), that
    // result is returned unchanged.
    onProgres("Menyiapkan tenant $email…")
    PindahTenant.catat("mulai pindah ke $email (support=${SupportModeKlien.aktif()})")
    val pertama = PindahTenant.pindahKe(email)
    PindahTenant.catat("hasil awal: ${pertama::class.simpleName}")
    if (pertama !is HasilPindahTenant.ButuhUnduh) return pertama

    onProgres("Mengunduh data tenant…")
    // pertama is smart-cast to ButuhUnduh here, so its measured size can be shown in the log.
    PindahTenant.catat("salinan data $email belum ada (${ukuranTeks(pertama.ukuranByte)}) — mulai unduh")
    // Each progress tick is forwarded both as raw byte counts to onUnduh and as formatted text to
    // onProgres.
    val galat = unduhDataTenant(email) { diterima, total ->
        onUnduh?.invoke(diterima, total)
        onProgres(teksProgresUnduh(diterima, total))
    }
    // A download error ends the flow without a second switch attempt.
    if (galat != null) return HasilPindahTenant.Gagal("Unduh data tenant gagal: $galat")

    onProgres("Membuka tenant…")
    // Only one retry is made; if the database is still empty after the download, the result
    // becomes Gagal instead of another download.
    val kedua = PindahTenant.pindahKe(email)
    return if (kedua is HasilPindahTenant.ButuhUnduh) {
        HasilPindahTenant.Gagal("Unduhan selesai tetapi berkas data tenant tetap kosong. Periksa koneksi server lalu coba lagi.")
    } else {
        kedua
    }
}

/** Unduh database tenant dari server; mengembalikan pesan galat, atau null bila berhasil. */
suspend fun unduhDataTenant(
    email: String,
    onProgres: (diterima: Long, total: Long) -> Unit = { _, _ -> },
): String? {
    // This URL is only logged; the download call below builds the same URL again from the same
    // inputs.
    val baseUrl = urlTenantDiRoot(BaseUrl.ROOT_URL, email)

    // Only whether a token exists is logged, never its value; a settings error counts as no token.
    val tokenAda = runCatching { AppSettingService().getItemTenant(email, "jwt_token")?.isNotBlank() == true }.getOrDefault(false)
    PindahTenant.catat(
        "unduh data $email dimulai | url=$baseUrl | tokenTenant=$tokenAda",
    )

    // A null result means success; a failure reported by the service or a thrown exception both
    // become a message string.
    val gagal = try {
        val hasil = DatabaseTransferService.unduhSaja(
            email,
            urlTenantDiRoot(BaseUrl.ROOT_URL, email),
            klienUnduhTenant(email),
            { diterima, total -> onProgres(diterima, total) },
        )
        if (!hasil.sukses) hasil.pesan else null
    } catch (e: Throwable) {
        "tidak bisa menghubungi server: ${e.message ?: e::class.simpleName}"
    }

    PindahTenant.catat("unduh data $email selesai: ${gagal ?: "OK"}")
    return gagal
}

/** HTTP client untuk unduh database tenant; membawa token tenant sebagai
 *  `Authorization: Bearer` bila token ada. */
private fun klienUnduhTenant(email: String): HttpClient {
    // If reading the token throws, the token is null and the client sends requests without an
    // Authorization header.
    val token = runCatching { AppSettingService().getItemTenant(email, "jwt_token") }.getOrNull()
    return HttpClient {
        // The JSON decoder ignores unknown keys and accepts lenient input, so extra or loosely
        // formatted fields in the response do not break decoding.
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true; isLenient = true }) }
        // The timeouts are 30 s to connect, 120 s between socket packets, and 10 × 60 × 1000 =
        // 600,000 ms (10 minutes) for the whole request, which leaves room for a large database
        // file.
        install(HttpTimeout) {
            connectTimeoutMillis = 30_000
            socketTimeoutMillis = 120_000
            requestTimeoutMillis = 10 * 60 * 1000
        }
        // The header is added only for a non-blank token.
        defaultRequest { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }
    }
}

/** Teks progres, mis. "Mengunduh data… 2 MB / 4 MB (50%)". Bila total tak
 *  diketahui (≤ 0), hanya jumlah yang sudah terkumpul. */
fun teksProgresUnduh(diterima: Long, total: Long): String {
    // A total of 0 or less is treated as unknown, so no percentage is shown.
    if (total <= 0L) return "Mengunduh data… ${ukuranTeks(diterima)}"
    // Integer arithmetic gives, for example, 2,097,152 × 100 / 4,194,304 = 50; the clamp stops a
    // received count larger than the total from showing more than 100%.
    val persen = (diterima * 100 / total).coerceIn(0, 100)
    return "Mengunduh data… ${ukuranTeks(diterima)} / ${ukuranTeks(total)} ($persen%)"
}

/**
 * Each unit is chosen by the highest threshold reached and then truncated by integer division, so
 * 1,572,864 bytes shows as "1 MB" and 1,023 bytes as "1023 B".
 */
fun ukuranTeks(b: Long): String = when {
    b >= 1024L * 1024 * 1024 -> "${b / (1024L * 1024 * 1024)} GB"
    b >= 1024L * 1024 -> "${b / (1024L * 1024)} MB"
    b >= 1024L -> "${b / 1024L} KB"
    else -> "$b B"
}

/**
 * Dialog pilih tenant: daftar tenant dengan penanda tenant aktif, ukuran data
 * lokal, tombol unduh, dan status Mode Support.
 */
@Composable
fun DialogPilihTenant(
    daftar: List<TenantPilihan>,
    sedangPindah: String?,
    galat: String?,
    onPilih: (String) -> Unit,
    onTutup: () -> Unit,
    onDaftarBerubah: () -> Unit = {},
    progres: String? = null,
    /** Email tenant yang sedang diunduh databasenya dari server (null = tidak ada). */
    mengunduh: String? = null,
    /** Persentase unduhan (0f..1f), null bila tidak ada. */
    persenUnduh: Float? = null,
    /** Klik "Unduh" di baris tenant yang belum punya data. */
    onUnduh: ((String) -> Unit)? = null,
) {
    // The Support state is read once when the dialog is first composed and then changes only
    // through the Exit click below.
    var supportAktif by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf(SupportModeKlien.aktif()) }
    var pesanSupport by androidx.compose.runtime.remember { androidx.compose.runtime.mutableStateOf<String?>(null) }

    // Both Close and dismissal are ignored while a switch is running, so the dialog stays open
    // until sedangPindah returns to null.
    CustomDialog(
        title = "Pindah tenant",
        onConfirm = { if (sedangPindah == null) onTutup() },
        onDismiss = { if (sedangPindah == null) onTutup() },
        confirmText = "Tutup",
        buttonCount = 1,
        type = DialogType.INFO,
    ) {
        // Tinggi dibatasi; isi bisa di-scroll.
        Column(
            Modifier.fillMaxWidth().heightIn(max = 340.dp).verticalScroll(rememberScrollState()),
        ) {
            Text(
                "Data tiap badan usaha terpisah. Pilih tenant yang mau dikerjakan di jendela ini.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(bottom = 6.dp),
            )
            // A row is clickable only when its tenant is not active, has local data, and no switch
            // or download is running.
            for (t in daftar) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .then(
                            if (!t.aktif && t.adaData && sedangPindah == null && mengunduh == null)
                                Modifier.clickable { onPilih(t.email) }
                            else Modifier,
                        )
                        .padding(horizontal = 6.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            t.nama,
                            style = MaterialTheme.typography.bodyMedium,
                            fontWeight = if (t.aktif) FontWeight.Bold else FontWeight.Normal,
                            color = if (t.aktif) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The email is shown as a second line only when the name came from
                        // settings instead of falling back to the email.
                        if (t.nama != t.email) {
                            Text(
                                t.email,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        // The size line turns into an error-coloured prompt to download when the
                        // tenant has no local data.
                        Text(
                            text = if (t.adaData) "${ukuranTeks(t.ukuranByte)} data di PC ini" else "belum ada data di PC — tekan Unduh",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (t.adaData) {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            } else {
                                MaterialTheme.colorScheme.error
                            },
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    when {
                        // The order of the when branches sets the priority: the row being
                        // downloaded shows progress first, then the active marker, then the
                        // Download button, then the no-data label, and last the login hint.
                        mengunduh == t.email -> Column(horizontalAlignment = Alignment.End) {
                            Text(
                                text = persenUnduh?.let { "${(it * 100).toInt()}%" } ?: "…",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.primary,
                            )
                            // The bar is drawn only when a fraction is known; otherwise only the
                            // "…" text is shown.
                            if (persenUnduh != null) {
                                LinearProgressIndicator(
                                    progress = { persenUnduh },
                                    modifier = Modifier.width(72.dp),
                                )
                            }
                        }
                        t.aktif -> Text(
                            "aktif",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        // The Download button appears only when the caller supplies onUnduh, and
                        // it stays disabled while any download or switch is running.
                        !t.adaData && onUnduh != null -> TextButton(
                            onClick = { onUnduh(t.email) },
                            enabled = mengunduh == null && sedangPindah == null,
                        ) { Text("Unduh") }
                        !t.adaData -> Text(
                            "belum ada data",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.error,
                        )
                        // This hint is reached only for an inactive tenant that has data but no
                        // stored session, which matches the perluLogin result of pindahKe.
                        !t.punyaSesi -> Text(
                            "perlu login",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }

            if (supportAktif) {
                // The remaining time is floored to whole hours and clamped at zero; for example,
                // 5,400,000 ms shows "1 jam".
                val sisaJam = (snr.keikopos.services.SupportModeKlien.sisaMasaMs() / 3_600_000L)
                    .coerceAtLeast(0L)
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    Text(
                        "Mode Support aktif — sisa $sisaJam jam",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        "Keluar",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable {
                                // After leaving Support mode, the local flag hides this row, a
                                // notice is shown, and onDaftarBerubah lets the caller rebuild the
                                // tenant list.
                                snr.keikopos.services.SupportModeKlien.keluar()
                                supportAktif = false
                                pesanSupport = "Mode Support berakhir — token tenant dicabut."
                                onDaftarBerubah()
                            }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
            }
            pesanSupport?.let {
                Text(it, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(top = 6.dp))
            }

            // The progress row is shown only while a switch is running; the caller's progres text
            // takes precedence over the default message.
            if (sedangPindah != null) {
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                    Text(
                        progres ?: "Pindah ke $sedangPindah…",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            galat?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = 10.dp),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}
