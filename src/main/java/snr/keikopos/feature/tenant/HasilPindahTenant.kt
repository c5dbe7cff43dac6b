package snr.keikopos.feature.tenant

/** Hasil akhir satu percobaan pindah tenant. */
sealed interface HasilPindahTenant {
    /** Pindah berhasil. [perluLogin] = pengguna masih harus login ke tenant target. */
    data class Sukses(val email: String, val perluLogin: Boolean) : HasilPindahTenant

    /** Data tenant target harus diunduh dulu; perkiraan ukurannya [ukuranByte]. */
    data class ButuhUnduh(val email: String, val ukuranByte: Long) : HasilPindahTenant

    /**
     * The attempt failed and the tenant was not switched; pesan carries the text explaining why,
     * for showing to the user.
     */
    data class Gagal(val pesan: String) : HasilPindahTenant
}
