package snr.keikopos.monitor

/** Rangkuman aktivitas per klien. */
data class RingkasanKlien(
    val klien: String,
    val jumlahPermintaan: Int,
    val jumlahGagal: Int,
    val terakhirMs: Long,
    val syncTerakhirMs: Long?,
    val ip: String = "",
    val terminal: String = "",
)
