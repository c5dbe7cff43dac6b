package snr.keikopos.feature.transaksi.penjualan

import snr.keikopos.feature.transaksi.penjualan.logic.NotaPembayaran
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.shared.penjualan.MetodeBayarNota

/** Maksimal charge kartu kredit (persen). */
const val CHARGE_KARTU_KREDIT_MAKS_PERSEN = 10.0

/**
 * Cara bayar nota Penjualan.
 *
 * Prioritas: BG → MIX (lebih dari satu sumber aktif) → PIUTANG (tanpa sumber
 * pembayaran) → varian non-tunai → POINT → TUNAI.
 */
fun caraBayarNota(
    metodeBayar: String?,
    bayar: Double?,
    nonTunai: Double?,
    pointPay: Double?,
): CaraBayarNota {
    val metode = metodeBayar?.trim()?.lowercase()
    // BG wins before any amount is checked, even when amounts would otherwise make the payment
    // mixed or credit.
    if (metode == "bg") return CaraBayarNota.BG

    val tunai = NotaPembayaran.tunaiDiterima(
        bayar,
        nonTunai,
        pointPay,
    )
    val non = (nonTunai ?: 0.0).coerceAtLeast(0.0)
    val point = (pointPay ?: 0.0).coerceAtLeast(0.0)
    // Counts how many of cash, non-cash and point are above zero; negative inputs were clamped to
    // zero so they never count.
    val sumberAktif = listOf(tunai > 0.0, non > 0.0, point > 0.0).count { it }
    return when {
        sumberAktif > 1 -> CaraBayarNota.MIX
        sumberAktif == 0 -> CaraBayarNota.PIUTANG
        // Only a non-cash amount reaches this branch, so the "kartu_kredit" method alone decides
        // between credit card and debit/QRIS.
        non > 0.0 -> if (metode == "kartu_kredit") {
            CaraBayarNota.KARTU_KREDIT
        } else {
            CaraBayarNota.DEBET_QRIS
        }
        point > 0.0 -> CaraBayarNota.POINT
        else -> CaraBayarNota.TUNAI
    }
}

/** Label cara bayar nota, atau `null` bila tidak ada metode maupun nominal bayar. */
fun labelCaraBayarNota(
    metodeBayar: String?,
    bayar: Double?,
    nonTunai: Double?,
    pointPay: Double?,
): String? {
    // A method alone is enough information, so a nota with a method but no amounts still gets a
    // label, which then comes out as PIUTANG.
    val adaInfo = !metodeBayar.isNullOrBlank() ||
        (bayar ?: 0.0) > 0 ||
        (nonTunai ?: 0.0) > 0 ||
        (pointPay ?: 0.0) > 0
    if (!adaInfo) return null
    return caraBayarNota(metodeBayar, bayar, nonTunai, pointPay).label
}

/** Kode metode bayar nota yang boleh disimpan. */
fun metodeBayarTersimpan(metodeBayar: String?, nonTunai: Double): String? =
    MetodeBayarNota.bolehDisimpan(metodeBayar, nonTunai)

/**
 * Bank dipilih untuk nota tersimpan — hanya bila ada non-tunai dan metode memakai
 * panel kartu atau belum diisi.
 */
fun akunBankNota(
    metodeBayar: String?,
    selectedBank: String?,
    nonTunai: Double,
): String? {
    val bersih = selectedBank?.trim().orEmpty()
    if (bersih.isEmpty()) return null
    val adaUangNonTunai = nonTunai > 0
    val memakaiAkunBank = MetodeBayarJual.pakaiPanelKartu(metodeBayar) ||
        metodeBayarTersimpanKosong(metodeBayar)
    // A bank is kept only when both there is non-cash money and the method uses a bank account.
    return if (adaUangNonTunai && memakaiAkunBank) bersih else null
}

private fun metodeBayarTersimpanKosong(metodeBayar: String?): Boolean = metodeBayar.isNullOrBlank()

/** Pemisah `kode - nama` pada entri bank, mis. `"001 - BCA"`. */
private const val PEMISAH_AKUN_BANK = " - "

/** Nama bank — parse `001 - BCA` → `BCA`. */
fun labelBank(entri: String): String {
    // Without the separator this gives an empty name, and the whole trimmed entry is returned as
    // the name.
    val nama = entri.substringAfter(PEMISAH_AKUN_BANK, "").trim()
    return if (nama.isBlank()) entri.trim() else nama
}

/** Kode bank — parse `001 - BCA` → `001`. */
fun kodeBank(entri: String): String = entri.substringBefore(PEMISAH_AKUN_BANK).trim()

/**
 * Nama bank untuk kode [selectedBank] dari [availableBanks]; kode itu sendiri
 * bila tak ditemukan.
 */
fun namaBankDipilih(selectedBank: String?, availableBanks: List<String>): String {
    val kode = selectedBank?.trim().orEmpty()
    if (kode.isEmpty()) return ""
    val found = availableBanks.find { kodeBank(it).equals(kode, ignoreCase = true) }
    return if (found != null) labelBank(found) else kode
}

/**
 * Kebalikan [namaBankDipilih]: entri atau nama bank → kode bank.
 */
fun kodeBankDipilih(nilai: String, availableBanks: List<String>): String {
    val bersih = nilai.trim()
    if (bersih.isEmpty()) return ""
    val entri = availableBanks.find {
        it.trim().equals(bersih, ignoreCase = true) ||
            labelBank(it).equals(bersih, ignoreCase = true)
    }
    // When no entry matches, the input itself is parsed, so a typed "001 - BCA" or bare code still
    // yields a code.
    return if (entri != null) kodeBank(entri) else kodeBank(bersih)
}

/**
 * Charge kartu kredit dari [totalDasar]; persen dibatasi [CHARGE_KARTU_KREDIT_MAKS_PERSEN].
 * Dasar atau persen ≤ 0 jadi **0**.
 *
 * @return charge dalam rupiah utuh, minimal `0`
 */
fun hitungChargeKartuKredit(totalDasar: Double, persen: Double): Double {
    if (totalDasar <= 0.0 || persen <= 0.0) return 0.0
    // Percent above the maximum is capped at 10, never rejected.
    val dipakai = persen.coerceAtMost(CHARGE_KARTU_KREDIT_MAKS_PERSEN)
    // Rounded to whole rupiah, e.g. 150000 at 2.5% gives 3750.
    return kotlin.math.round(totalDasar * dipakai / 100.0)
}

/** Uraian persen charge dari teks input; kosong / nol / invalid → 0. */
fun persenChargeDariTeks(teks: String): Double {
    val bersih = teks.trim()
    if (bersih.isBlank()) return 0.0
    val nilai = toDoubleLocale(bersih)
    // NaN from unparseable text counts as no charge.
    if (nilai.isNaN() || nilai <= 0) return 0.0
    return nilai.coerceAtMost(CHARGE_KARTU_KREDIT_MAKS_PERSEN)
}

/**
 * Persen charge dari nilai rupiah tersimpan ([charge]) dibagi dasar total sebelum charge
 * ([totalNota] − charge). Round ke 2 desimal. `0` bila tak ada charge atau dasar ≤ 0.
 */
fun persenChargeDariNota(charge: Double?, totalNota: Double?): String {
    if (charge == null || totalNota == null || charge <= 0.0) return "0"
    // The stored total already includes the charge, so the base before charge is the total minus
    // the charge.
    val dasar = totalNota - charge
    if (dasar <= 0.0) return "0"
    // Rounds the ratio to two decimals in percent, e.g. charge 2500 on total 102500 gives base
    // 100000, ratio 0.025, so 250 / 100 = 2.5.
    val persen = Math.rint((charge / dasar) * 10000.0) / 100.0
    // A whole percent is shown without a fraction, so 2.0 becomes "2" rather than "2.0".
    return if (persen == persen.toLong().toDouble()) {
        persen.toLong().toString()
    } else {
        persen.toString()
    }
}

/**
 * Ringkasan charge kartu kredit: persen + rupiah.
 *
 * @return `"<persen>% · Rp <charge>"`; kosong bila charge ≤ 0
 */
fun ringkasanChargeKartuKredit(totalDasar: Double, teksPersen: String): String {
    val persen = persenChargeDariTeks(teksPersen)
    val charge = hitungChargeKartuKredit(totalDasar, persen)
    if (charge <= 0.0) return ""
    return "${persen.formatThousandSeparator()}% · Rp ${charge.formatThousandSeparator()}"
}
