package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.models.JualDetailModel

/**
 * Menentukan apakah [kandidat] boleh digabung ke baris cart [existing]
 * alih-alih dibuat baris cart baru.
 *
 * Harga dibandingkan dengan dua basis harga: [hargaDasarExisting] dan, bila ada,
 * [hargaSebelumTier].
 */
internal fun barisCartBolehDigabung(
    existing: JualDetailModel,
    kandidat: JualDetailModel,
    hargaDasarExisting: Double = existing.harga ?: 0.0,
    hargaSebelumTier: Double? = null
): Boolean {
    if (!(existing.kodeBarang ?: "").trim().equals((kandidat.kodeBarang ?: "").trim(), ignoreCase = true)) return false
    if (!(existing.satuan ?: "").trim().equals((kandidat.satuan ?: "").trim(), ignoreCase = true)) return false
    // A null conversion counts as 1.0, and a tolerance of 0.0001 absorbs floating-point error.
    if (!samaAngka(existing.konversi ?: 1.0, kandidat.konversi ?: 1.0)) return false
    if (existing.varianId != kandidat.varianId) return false
    if (existing.unitId != kandidat.unitId) return false
    // A null batch and an empty batch are treated as equal, and expiry dates are handled the same
    // way.
    if ((existing.noBatch ?: "") != (kandidat.noBatch ?: "")) return false
    if ((existing.tglExpired ?: "") != (kandidat.tglExpired ?: "")) return false
    // Lokasi wajib sama untuk kedua baris.
    if (lokasiBarisCart(existing.lokasi) != lokasiBarisCart(kandidat.lokasi)) return false
    // The candidate's price may match either the existing base price or the pre-tier price. This
    // lets a line already repriced by a tier still merge.
    val hargaTerekam = kandidat.harga ?: 0.0
    val hargaCocok = samaUang(hargaDasarExisting, hargaTerekam) ||
        (hargaSebelumTier != null && samaUang(hargaSebelumTier, hargaTerekam))
    if (!hargaCocok) return false
    // Baris berdiskon berdiri sendiri, tidak digabung.
    if (!samaUang(existing.discount ?: 0.0, 0.0) ||
        !samaUang(kandidat.discount ?: 0.0, 0.0)) return false
    return true
}

/**
 * Lokasi baris cart dinormalkan: kosong = TK, huruf besar.
 */
internal fun lokasiBarisCart(lokasi: String?): String =
    (lokasi ?: "").trim().ifBlank { "TK" }.uppercase()

/**
 * A tolerance of half a cent absorbs floating-point rounding in money values.
 */
private fun samaUang(a: Double, b: Double) = kotlin.math.abs(a - b) <= 0.005

private fun samaAngka(a: Double, b: Double) = kotlin.math.abs(a - b) <= 0.0001
