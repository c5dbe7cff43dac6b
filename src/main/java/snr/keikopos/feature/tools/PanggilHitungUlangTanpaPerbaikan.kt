package snr.keikopos.feature.tools

import snr.keikopos.services.HitungUlangStokService

/**
 * Hitung ulang stok tanpa perbaikan: memanggil dengan perbaiki = false.
 */
suspend fun panggilHitungUlangTanpaPerbaikan(
    panggil: suspend (perbaiki: Boolean) -> HitungUlangStokService.Hasil
): HitungUlangStokService.Hasil = panggil(false)
