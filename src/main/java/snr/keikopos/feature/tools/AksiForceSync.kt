package snr.keikopos.feature.tools

/** Satu aksi force sync: nama, ringkasan, daftar konsekuensi, label tombol, dan [jalankan]
 *  yang dieksekusi untuk aksi tersebut. */
internal data class AksiForceSync(
    val nama: String,
    val ringkas: String,
    val konsekuensi: List<String>,
    val tombol: String,
    val kritikal: Boolean = false,
    val jalankan: () -> Unit,
)
