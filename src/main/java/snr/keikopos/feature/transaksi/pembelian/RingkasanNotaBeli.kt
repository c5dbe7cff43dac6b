package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel

/**
 * Tebak konvensi `subTotal` lewat rekonsiliasi agregat nota, dengan
 * bruto baris = Σ hpp*qty - Σ biaya perolehan:
 *   - bila Σ subDiscount <= 0 → BRUTO
 *   - bila Σ subTotal ≈ bruto baris → BRUTO
 *   - bila Σ subTotal + Σ subDiscount ≈ bruto baris → NETTO_LEGACY
 *   - ambigu → BRUTO
 *
 * Toleransi = 0,1% dari bruto baris, minimal 1.
 */
fun konvensiSubTotalBeli(
    totalHppQty: Double,
    totalSubTotal: Double,
    totalSubDiscount: Double,
    totalBiayaPerolehan: Double = 0.0,
): KonvensiSubTotalBeli {
    // Without any item discount both conventions give the same subTotal, so BRUTO is returned
    // without reconciliation. A zero or negative discount total takes this path too.
    if (totalSubDiscount <= 0) return KonvensiSubTotalBeli.BRUTO
    val brutoBaris = totalHppQty - totalBiayaPerolehan
    // Tolerance is 0.1% of the line gross, with a floor of 1 so that small notes still absorb
    // rounding. Example: a gross of 250000 gives a tolerance of 250, and a gross of 500 gives 1.
    val toleransi = maxOf(1.0, kotlin.math.abs(brutoBaris) * 0.001)
    return when {
        // BRUTO is checked first, so a note that matches both rules is treated as BRUTO.
        kotlin.math.abs(totalSubTotal - brutoBaris) <= toleransi -> KonvensiSubTotalBeli.BRUTO
        // When subTotal has already been reduced by the discount, adding Σ subDiscount back
        // recovers the gross. Example: 100000 gross, 5000 discount, 95000 stored → NETTO_LEGACY.
        kotlin.math.abs(totalSubTotal + totalSubDiscount - brutoBaris) <= toleransi -> KonvensiSubTotalBeli.NETTO_LEGACY
        else -> KonvensiSubTotalBeli.BRUTO
    }
}

/**
 * Bruto satu baris detail dari pasangan [subTotal]/[subDiscount] mentah sesuai [konvensi].
 * Dipakai juga oleh jalur entity (bukan [BeliDetailModel]).
 */
fun subTotalBrutoBeli(
    subTotal: Double?,
    subDiscount: Double?,
    konvensi: KonvensiSubTotalBeli,
): Double = when (konvensi) {
    // Under BRUTO the discount is ignored here, because subTotal is already gross. A null subTotal
    // counts as 0.
    KonvensiSubTotalBeli.BRUTO -> (subTotal ?: 0.0)
    KonvensiSubTotalBeli.NETTO_LEGACY -> (subTotal ?: 0.0) + (subDiscount ?: 0.0)
}

/** Tebak konvensi `subTotal` satu nota dari agregat [details] (aturan: [konvensiSubTotalBeli]). */
fun konvensiSubTotalBeli(details: List<BeliDetailModel>): KonvensiSubTotalBeli =
    if (details.isEmpty()) KonvensiSubTotalBeli.BRUTO else konvensiSubTotalBeli(
        totalHppQty = details.sumOf { (it.hpp ?: 0.0) * (it.qty ?: 0.0) },
        totalSubTotal = details.sumOf { it.subTotal ?: 0.0 },
        totalSubDiscount = details.sumOf { it.subDiscount ?: 0.0 },
        totalBiayaPerolehan = details.sumOf { it.biayaPerolehan ?: 0.0 },
    )

/** Bruto satu baris detail sesuai [konvensi] (lihat [subTotalBrutoBeli]). */
fun subTotalBrutoBeli(detail: BeliDetailModel, konvensi: KonvensiSubTotalBeli): Double =
    subTotalBrutoBeli(detail.subTotal, detail.subDiscount, konvensi)

/** Tebak konvensi `subTotal` satu nota dari agregat [details] entity. */
fun konvensiSubTotalBeliEntity(details: List<BeliDetailEntity>): KonvensiSubTotalBeli =
    if (details.isEmpty()) KonvensiSubTotalBeli.BRUTO else konvensiSubTotalBeli(
        totalHppQty = details.sumOf { (it.hpp ?: 0.0) * (it.qty ?: 0.0) },
        totalSubTotal = details.sumOf { it.subTotal ?: 0.0 },
        totalSubDiscount = details.sumOf { it.subDiscount ?: 0.0 },
        totalBiayaPerolehan = details.sumOf { it.biayaPerolehan ?: 0.0 },
    )

/**
 * Total tagihan netto dari komponen nota:
 *
 *   total - discount - discAkhir
 *
 * Nilai null dianggap 0.
 */
fun totalNettoNotaBeli(
    total: Double?,
    discount: Double?,
    discAkhir: Double?,
): Double = (total ?: 0.0) - (discount ?: 0.0) - (discAkhir ?: 0.0)

/**
 * Hitung ringkasan nota. Prioritas pada [details] (bila tidak kosong): total bruto dihitung per
 * baris menurut [konvensiSubTotalBeli]. Bila detail kosong, baca field [head] — ini memperlakukan
 * `head.total` sebagai bruto dan `head.discount` sebagai diskon item.
 */
fun ringkasanNotaBeli(
    head: BeliHeadModel,
    details: List<BeliDetailModel> = emptyList(),
): RingkasanNotaBeli {
    // The convention is guessed once per note from the aggregate, so every line is converted the
    // same way. An empty list yields BRUTO.
    val konvensi = konvensiSubTotalBeli(details)
    // With no details, head.total is taken as gross as it stands, and no convention is applied.
    val totalBruto = if (details.isEmpty()) head.total ?: 0.0
    else details.sumOf { subTotalBrutoBeli(it, konvensi) }
    // The item discount always comes from the lines when there are any. head.discount is used only
    // when the list is empty.
    val totalDiskonItem = if (details.isEmpty()) (head.discount ?: 0.0)
    else details.sumOf { it.subDiscount ?: 0.0 }
    return RingkasanNotaBeli(
        totalBruto = totalBruto,
        totalDiskonItem = totalDiskonItem,
        diskonKhusus = head.discAkhir ?: 0.0,
    )
}

/**
 * Varian untuk jalur entity ([BeliHeadEntity] + [BeliDetailEntity]) —
 * identik dengan [ringkasanNotaBeli], konvensi ditebak dari agregat detail.
 */
fun ringkasanNotaBeliEntity(
    head: BeliHeadEntity,
    details: List<BeliDetailEntity> = emptyList(),
): RingkasanNotaBeli {
    // Same rules as the model path. The entity aggregate has to go through
    // konvensiSubTotalBeliEntity so that the tolerance and its order stay the same.
    val konvensi = konvensiSubTotalBeliEntity(details)
    val totalBruto = if (details.isEmpty()) head.total ?: 0.0
    else details.sumOf { subTotalBrutoBeli(it.subTotal, it.subDiscount, konvensi) }
    val totalDiskonItem = if (details.isEmpty()) (head.discount ?: 0.0)
    else details.sumOf { it.subDiscount ?: 0.0 }
    return RingkasanNotaBeli(
        totalBruto = totalBruto,
        totalDiskonItem = totalDiskonItem,
        diskonKhusus = head.discAkhir ?: 0.0,
    )
}
