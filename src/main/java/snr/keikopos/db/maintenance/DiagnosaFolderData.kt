package snr.keikopos.db.maintenance

import java.io.File
import kotlin.math.abs
import snr.keikopos.db.folderData
import snr.keikopos.db.sanitizeTenantFolder

/** Tingkat satu temuan pemeriksaan. */
enum class TingkatTemuan { KRITIS, PERINGATAN, INFO }

/** Satu temuan pemeriksaan folder data: tingkat, judul singkat dan rinciannya. */
data class TemuanDiagnosa(val tingkat: TingkatTemuan, val judul: String, val rincian: String = "")

/** Satu berkas di folder data: nama dan ukurannya (byte). */
data class BerkasData(val nama: String, val ukuran: Long)

/**
 * Isi folder data yang diperiksa: [folder] itu sendiri, nama folder tenant di `tenant/`, dan
 * berkas di folder tenant sesi ([folderTenant] null bila sesi tanpa tenant).
 */
data class IsiFolderData(
    val folder: String,
    val folderTenant: String?,
    val folderTenantAda: Boolean,
    val daftarTenant: List<String>,
    val berkasTenant: List<BerkasData>,
)

/** Baca isi folder data untuk tenant sesi [emailSesi]. */
fun bacaIsiFolderData(emailSesi: String?): IsiFolderData {
    val akar = folderData()
    val tenant = File(akar, "tenant")
    val namaTenant = emailSesi?.takeIf { it.isNotBlank() }?.let { sanitizeTenantFolder(it) }
    val folderTenant = namaTenant?.let { File(tenant, it) }
    return IsiFolderData(
        folder = akar.absolutePath,
        folderTenant = namaTenant,
        folderTenantAda = folderTenant?.isDirectory == true,
        daftarTenant = tenant.listFiles { f -> f.isDirectory }.orEmpty().map { it.name }.sorted(),
        berkasTenant = folderTenant?.listFiles { f -> f.isFile }.orEmpty().map { BerkasData(it.name, it.length()) }.sortedBy { it.nama },
    )
}

private val BERKAS_DB = setOf("keikopos.db", "keikopos.db-wal", "keikopos.db-shm", "keikopos.db.lck")

/** Selisih jam perangkat dan server yang masih dianggap wajar. */
private const val BATAS_SELISIH_MS = 5 * 60_000L

/**
 * Periksa [isi] folder data terhadap tenant sesi [emailSesi], folder pemilik DB yang terbuka
 * ([folderPemilik], null = DB bawaan) dan selisih jam perangkat dengan server ([selisihMs]).
 * Tanpa masalah, hasilnya satu temuan INFO "Folder data sehat".
 */
fun periksaFolderData(
    isi: IsiFolderData,
    emailSesi: String?,
    folderPemilik: String?,
    selisihMs: Long,
): List<TemuanDiagnosa> {
    val temuan = mutableListOf<TemuanDiagnosa>()
    val tenantSesi = isi.folderTenant
    if (tenantSesi == null) {
        temuan += TemuanDiagnosa(TingkatTemuan.PERINGATAN, "Sesi tanpa tenant", "Belum ada login master; yang terbuka DB bawaan.")
    } else {
        if (!isi.folderTenantAda) {
            temuan += TemuanDiagnosa(TingkatTemuan.KRITIS, "Folder tenant tidak ada", "${isi.folder}/tenant/$tenantSesi untuk $emailSesi")
        } else {
            val db = isi.berkasTenant.firstOrNull { it.nama == "keikopos.db" }
            if (db == null || db.ukuran == 0L) {
                temuan += TemuanDiagnosa(TingkatTemuan.KRITIS, "Berkas database tenant kosong atau hilang", "tenant/$tenantSesi/keikopos.db")
            }
        }
        if (folderPemilik == null) {
            temuan += TemuanDiagnosa(TingkatTemuan.KRITIS, "DB bawaan yang terbuka", "Sesi milik $emailSesi, tetapi DB tenant-nya belum dibuka.")
        } else if (folderPemilik != tenantSesi) {
            temuan += TemuanDiagnosa(TingkatTemuan.KRITIS, "DB yang terbuka milik tenant lain", "Sesi: $tenantSesi, DB terbuka: $folderPemilik")
        }
        // Cadangan yang ditinggalkan penggantian DB (unduh, pulihkan): keikopos.db.bak-…,
        // keikopos.db-wal.lama-…, keikopos.db.sebelum-pulih-…, dan berkas tulis sementara.
        val sisa = isi.berkasTenant.filter {
            it.nama.endsWith(".tmp") || (it.nama.startsWith("keikopos.db") && it.nama !in BERKAS_DB)
        }
        if (sisa.isNotEmpty()) {
            temuan += TemuanDiagnosa(
                TingkatTemuan.INFO,
                "${sisa.size} berkas sisa penggantian DB",
                sisa.joinToString(", ") { "${it.nama} (${it.ukuran} byte)" },
            )
        }
    }
    if (abs(selisihMs) > BATAS_SELISIH_MS) {
        temuan += TemuanDiagnosa(
            TingkatTemuan.PERINGATAN,
            "Jam perangkat selisih ${abs(selisihMs) / 60_000} menit dengan server",
            if (selisihMs > 0) "Jam perangkat lebih cepat." else "Jam perangkat lebih lambat.",
        )
    }
    val lain = isi.daftarTenant - setOfNotNull(tenantSesi)
    if (lain.isNotEmpty()) {
        temuan += TemuanDiagnosa(TingkatTemuan.INFO, "${lain.size} tenant lain di perangkat ini", lain.joinToString(", "))
    }
    if (temuan.none { it.tingkat != TingkatTemuan.INFO }) {
        temuan.add(0, TemuanDiagnosa(TingkatTemuan.INFO, "Folder data sehat", isi.folder))
    }
    return temuan
}
