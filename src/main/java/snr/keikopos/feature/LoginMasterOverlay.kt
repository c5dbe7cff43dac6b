/*
 * Login overlay helpers: a pending sync message outranks loading when picking the overlay reason,
 * the timeout message embeds the seconds, and cancelling auto-login clears all three flags.
 */
package snr.keikopos.feature

fun alasanOverlay(
    tampilLoading: Boolean,
    pesanSinkronisasi: String?,
): AlasanOverlay =
    when {
        pesanSinkronisasi != null -> AlasanOverlay.SINKRONISASI
        tampilLoading -> AlasanOverlay.VERIFIKASI
        else -> AlasanOverlay.TIDAK_ADA
    }

fun pesanAutoLoginLewatBatas(detik: Int): String =
    "Login otomatis melewati batas waktu ($detik detik). Silakan masuk manual — data akan tetap disinkronkan di latar."

fun batalAutoLogin(): AksiBatalAutoLogin =
    AksiBatalAutoLogin(
        tampilLoading = false,
        pesanSinkronisasi = null,
        sedangProses = false,
    )
