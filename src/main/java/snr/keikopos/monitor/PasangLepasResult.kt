package snr.keikopos.monitor

// Laksanakan pasang/lepas, kembalikan pesan hasilnya ("gagal" jika terjadi kesalahan)
internal suspend fun pasangLepasResult(nyala: Boolean): String = try {
    // Any Throwable, including Errors, becomes "gagal" instead of reaching the caller.
    if (nyala) PintasanMonitor.pasang() else PintasanMonitor.lepas()
} catch (_: Throwable) {
    "gagal"
}
