package snr.keikopos.feature.transaksi.pembelian

import kotlin.math.round

/**
 * Hasil diskon satu baris pembelian.
 *
 * Diskon dalam persen, dua tingkat, dipotong berurut (bukan dijumlah): diskon2 dihitung
 * dari HPP yang sudah dipotong diskon1.
 */
data class DiskonBeli(
    /** Diskon total per satuan = disc1 + disc2 yang berurut; sudah dibulatkan 2 desimal. */
    val perUnit: Double,
    /** `perUnit * qty`; sudah dibulatkan 2 desimal. */
    val total: Double,
    /** Harga beli efektif per satuan = `hppPerUnit - perUnit`; sudah dibulatkan 2 desimal. */
    val netPerUnit: Double,
)

/**
 * Example: hpp 10000 with 10% then 5% gives d1 1000 and d2 450 (5% of 9000), so perUnit is 1450
 * and netPerUnit is 8550.
 */
fun hitungDiskonBeli(
    hppPerUnit: Double,
    qty: Double,
    disc1Persen: Double,
    disc2Persen: Double,
): DiskonBeli {
    val hpp = if (hppPerUnit.isFinite()) hppPerUnit.coerceAtLeast(0.0) else 0.0
    val q = if (qty.isFinite()) qty.coerceAtLeast(0.0) else 0.0

    // Persen negatif atau tak hingga dianggap nol.
    val p1 = persenAman(disc1Persen)
    val p2 = persenAman(disc2Persen)

    val d1 = hpp * p1 / 100.0
    /**
     * Clamped so d2 cannot come out negative when p1 is above 100.
     */
    val sisaSetelahD1 = (hpp - d1).coerceAtLeast(0.0)
    val d2 = sisaSetelahD1 * p2 / 100.0

    /**
     * perUnit is rounded before multiplying by qty, so total is always the rounded per-unit
     * discount times qty.
     */
    val perUnit = bulat2(d1 + d2)
    return DiskonBeli(
        perUnit = perUnit,
        total = bulat2(perUnit * q),
        netPerUnit = bulat2(hpp - perUnit),
    )
}

/**
 * Persen diskon dari nominal diskon per unit terhadap HPP per unit, dibulatkan 2 desimal.
 * Nilai tak hingga, nol atau negatif menghasilkan 0.
 */
fun persenDiskonDariNominal(hppPerUnit: Double, diskonPerUnit: Double): Double {
    if (!hppPerUnit.isFinite() || !diskonPerUnit.isFinite()) return 0.0
    // A discount of zero or less, or an hpp of zero, yields 0 percent instead of a division
    // result.
    if (hppPerUnit <= 0.0 || diskonPerUnit <= 0.0) return 0.0
    return bulat2(diskonPerUnit / hppPerUnit * 100.0)
}

private fun persenAman(persen: Double): Double =
    if (persen.isFinite()) persen.coerceAtLeast(0.0) else 0.0

/** Dibulatkan ke 2 desimal. */
private fun bulat2(nilai: Double): Double = round(nilai * 100.0) / 100.0

/**
 * Susun `KolomBeli` dari input form dengan diskon persen. HPP dibagi dan qty dikali
 * konversi; konversi yang tidak positif atau tak hingga dianggap 1.
 */
fun kolomBeliDariPersen(
    hppPerSatuanInput: Double,
    qtyInput: Double,
    konversi: Double,
    disc1Persen: Double,
    disc2Persen: Double,
): KolomBeli {
    // The discount is computed on the unconverted input, then divided by k. Example: hpp 12000 per
    // pack, qty 2, konversi 12 gives hpp 1000 and qty 24.
    val k = konversi.takeIf { it > 0.0 && it.isFinite() } ?: 1.0
    val diskon = hitungDiskonBeli(hppPerSatuanInput, qtyInput, disc1Persen, disc2Persen)
    val hpp = hppPerSatuanInput / k
    val qty = qtyInput * k
    // subTotal is the gross amount, and the whole-line discount goes to subDiscount unchanged.
    return KolomBeli(hpp, qty, diskon.perUnit / k, hpp * qty, diskon.total)
}

/**
 * Susun `KolomBeli` dari input form dengan nominal diskon sebaris. Nominal negatif atau
 * tak hingga dianggap nol.
 */
fun kolomBeliDariNominal(
    hppPerSatuanInput: Double,
    qtyInput: Double,
    konversi: Double,
    nominalDiskonSebaris: Double,
): KolomBeli {
    val k = konversi.takeIf { it > 0.0 && it.isFinite() } ?: 1.0
    val potongan = if (nominalDiskonSebaris.isFinite()) nominalDiskonSebaris.coerceAtLeast(0.0) else 0.0
    val hpp = hppPerSatuanInput / k
    val qty = qtyInput * k
    // With qty zero or less, the per-unit discount is 0, which avoids a division by zero.
    return KolomBeli(hpp, qty, if (qty > 0.0) potongan / qty else 0.0, hpp * qty, potongan)
}
