package snr.keikopos.global

/** Tahap unduhan update program yang ditampilkan ke pengguna. */
enum class FaseUnduhan {
    TIDAK_ADA,
    MEMERIKSA,
    MENGELOM,
    SELESAI,
    GAGAL
}
