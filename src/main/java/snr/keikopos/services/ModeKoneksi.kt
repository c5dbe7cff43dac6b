package snr.keikopos.services

/** Pilihan mode operasi di pengaturan koneksi. */
object ModeKoneksi {
    val OPSI: List<String> = listOf("STAND_ALONE", "LOCAL_LAN", "CLOUD_VPS")

    /** Mode yang memakai server lokal toko (LAN). */
    fun memakaiServerLokal(mode: String): Boolean = mode == "LOCAL_LAN"
}
