/*
 * Reasons to show the login overlay, each with its heading; TIDAK_ADA has none.
 */
package snr.keikopos.feature

enum class AlasanOverlay(val judul: String) {
    VERIFIKASI("Memverifikasi Akun"),
    SINKRONISASI("Sinkronisasi Data"),
    TIDAK_ADA(""),
}
