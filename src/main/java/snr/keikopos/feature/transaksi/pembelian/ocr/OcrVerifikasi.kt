package snr.keikopos.feature.transaksi.pembelian.ocr

import snr.keikopos.feature.transaksi.pembelian.hppPerPcsEfektif

/** Toleransi selisih yang dianggap “cocok” = max(Rp 1, 0,5%); di bawah Rp 1000 cukup Rp 1. */
fun toleransiSelisih(total: Double): Double =
    if (total < 1000.0) 1.0 else maxOf(1.0, total * 0.005)

/**
 * Hitung total dari baris hasil OCR (jumlah subtotal item terpilih), opsional ditambah
 * amount PPN untuk tipe [TipePpnOcr.EXCLUDED]. Konversi non-positif atau tidak hingga → 1.
 */
fun hitungTotalBarisOcr(
    items: List<OcrItemResult>,
    ppnAmount: Double? = null,
    tipePpn: TipePpnOcr = TipePpnOcr.EXCLUDED,
): Double {
    var bruto = 0.0
    items.filter { it.selected }.forEach { item ->
        val konversi = item.konversi.takeIf { it > 0 && it.isFinite() } ?: 1.0
        val hppPerPcs = hppPerPcsEfektif(item)
        // Each item's net is floored at 0, so a discount larger than its gross cannot pull the
        // total down. Example: hpp 5000 × qty 2 × konversi 1 − discount 12000 adds 0, not −2000.
        bruto += (hppPerPcs * item.qty * konversi - item.discount).coerceAtLeast(0.0)
    }
    // PPN is added only for EXCLUDED; for INCLUDED and NON_PPN the item subtotals are taken as
    // already final.
    val ppn = if (tipePpn == TipePpnOcr.EXCLUDED) (ppnAmount ?: 0.0) else 0.0
    return bruto + ppn
}

/** Bandingkan penjumlahan otomatis dengan total tercetak dokumen. */
fun verifikasiTotalOcr(
    items: List<OcrItemResult>,
    totalTercetak: Double?,
    ppnAmount: Double?,
    tipePpn: TipePpnOcr,
): VerifikasiTotalOcr? {
    // A missing, zero or negative printed total yields null rather than a failed check.
    val total = totalTercetak?.takeIf { it > 0 } ?: return null
    val hitung = hitungTotalBarisOcr(items, ppnAmount, tipePpn)
    val selisih = total - hitung
    return VerifikasiTotalOcr(
        totalHitung = hitung,
        totalTercetak = total,
        selisih = selisih,
        cocok = kotlin.math.abs(selisih) <= toleransiSelisih(total),
    )
}

/**
 * Deteksi tipe PPN: EXCLUDED bila total ≈ DPP + PPN; INCLUDED bila total ≈ DPP; selain itu null
 * (ambigu — jangan menebak). Tanpa PPN → NON_PPN.
 */
fun tipePpnDariOcr(
    dpp: Double?,
    ppnAmount: Double?,
    totalTercetak: Double?,
): TipePpnOcr? {
    val ppn = ppnAmount ?: 0.0
    if (ppn <= 0.0) return TipePpnOcr.NON_PPN
    // A positive PPN with no usable DPP or total returns null, not NON_PPN.
    val d = dpp?.takeIf { it > 0 } ?: return null
    val total = totalTercetak?.takeIf { it > 0 } ?: return null
    val tol = toleransiSelisih(total)
    return when {
        // EXCLUDED is tested before INCLUDED, so if both fall within tolerance (ppn not above tol)
        // the result is EXCLUDED.
        kotlin.math.abs(d + ppn - total) <= tol -> TipePpnOcr.EXCLUDED
        kotlin.math.abs(d - total) <= tol -> TipePpnOcr.INCLUDED
        else -> null
    }
}

/**
 * Rapikan tanggal faktur mentah dari OCR ke `YYYY-MM-DD`.
 * Menerima `YYYY-MM-DD[ ...]` / `DD/MM/YYYY` / `DD-MM-YYYY` / `DD.MM.YYYY` / `DD MM YYYY`.
 * Mengembalikan null bila tidak dapat dipastikan valid.
 */
fun normalisasiTanggalFaktur(teks: String?): String? {
    fun duaDigit(v: String): Int? = v.toIntOrNull()

    // Day is checked against the length of the given month, leap years included.
    fun sah(tahun: Int, bulan: Int, hari: Int): Boolean =
        tahun in 2000..2100 && bulan in 1..12 && hari in 1..when (bulan) {
            2 -> if ((tahun % 4 == 0 && tahun % 100 != 0) || tahun % 400 == 0) 29 else 28
            4, 6, 9, 11 -> 30
            else -> 31
        }

    fun dua(n: Int): String = n.toString().padStart(2, '0')

    fun rakit(tahun: Int, bulan: Int, hari: Int): String =
        "$tahun-${dua(bulan)}-${dua(hari)}"

    val t = teks?.trim().orEmpty()
    if (t.isEmpty()) return null
    // YYYY-MM-DD (awali dengan 4 digit tahun)
    Regex("""^(\d{4})-(\d{1,2})-(\d{1,2})(?:[ T].*)?$""").find(t)?.let { m ->
        val (y, mo, d) = m.destructured
        val tahun = y.toInt()
        // An unparsable part becomes 0, which fails the range check.
        val bulan = duaDigit(mo) ?: 0
        val hari = duaDigit(d) ?: 0
        if (sah(tahun, bulan, hari)) {
            return rakit(tahun, bulan, hari)
        }
    }
    // DD/MM/YYYY, DD-MM-YYYY, DD.MM.YYYY, DD MM YYYY (awali 1–2 digit hari)
    Regex("""^(\d{1,2})[/\-. ](\d{1,2})[/\-. ](\d{4})$""").find(t)?.let { m ->
        val (d, mo, y) = m.destructured
        val hari = duaDigit(d) ?: 0
        val bulan = duaDigit(mo) ?: 0
        val tahun = y.toInt()
        if (sah(tahun, bulan, hari)) {
            return rakit(tahun, bulan, hari)
        }
    }
    // The year-first pattern is tried first; text matching neither pattern, or failing the range
    // check, ends here.
    return null
}
