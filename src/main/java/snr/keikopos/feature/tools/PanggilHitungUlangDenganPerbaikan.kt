package snr.keikopos.feature.tools

import snr.keikopos.services.HitungUlangStokService

/**
 * Hitung ulang stok dengan perbaikan: memanggil dengan perbaiki = true.
 */
suspend fun panggilHitungUlangDenganPerbaikan(
    panggil: suspend (perbaiki: Boolean) -> HitungUlangStokService.Hasil
): HitungUlangStokService.Hasil = panggil(true)
