/*
 * Splits a source's total value across result items by weight and returns each item's per-unit
 * cost; helpers compute that total and parse positive quantities.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import snr.keikopos.global.toDoubleLocale

/**
 * Bagi total nilai sumber ke hasil proporsional nilai hasil (qty × harga master).
 */
fun hitungAlokasiPecah(
    totalNilai: Double,
    hasil: List<PecahHasilInput>
): List<Double> {
    if (hasil.isEmpty()) return emptyList()

    val bobotNilai = hasil.map { it.qty * it.hargaMaster }
    val totalBobot = bobotNilai.sum()
    // Weights fall back from value to quantity, then to equal shares, so zero prices still spread
    // the total.
    val bobot = if (totalBobot > 0.0) bobotNilai
    else {
        val bobotQty = hasil.map { it.qty }
        if (bobotQty.sum() > 0.0) bobotQty else hasil.map { 1.0 }
    }
    val totalB = bobot.sum()
    if (totalB <= 0.0) return hasil.map { 0.0 }

    // E.g. total 100, weights 3 and 1, qty 2: the first item gets 75/2 = 37.5.
    return hasil.mapIndexed { i, h ->
        if (h.qty <= 0) 0.0
        else (totalNilai * (bobot[i] / totalB)) / h.qty
    }
}

fun totalNilaiSumber(qtySumber: Double, hppSumber: Double): Double =
    qtySumber * hppSumber

fun qtyHasilDariTeks(teks: String): Double? = teks.toDoubleLocale().takeIf { it > 0 }
