package snr.keikopos.feature.laporan.rekap_kasir

import snr.keikopos.global.ArahUang
import snr.keikopos.models.RSalesDailyUser

/**
 * Perhitungan komponen rekap per (kasir, rentang tanggal).
 *
 *  - uang keluar dari kas ditampilkan `(-) Kas Keluar`
 *  - uang masuk ke kas ditampilkan `(+) Kas Masuk`
 */

/** Batas nilai yang dianggap nol. */
private const val EPSILON_SISA = 0.005

/** Urutan tampil komponen di laporan (label rincian penjualan memakai `  -`). */
val URUTAN_KOMPONEN: List<Pair<String, String>> = listOf(
    "penjualan" to "Penjualan",
    "jual_tunai" to "  - Tunai",
    "jual_nontunai" to "  - Non Tunai",
    "jual_kredit" to "  - Kredit",
    "jual_point" to "  - Tukar Point",
    "piutang_tunai" to "Terima Piutang",
    "hutang_tunai" to "Bayar Hutang",
    "beli_tunai" to "Pembelian",
    "biaya_tunai" to "Biaya Operasional",
    "retur_jual_tunai" to "Retur Jual",
    "retur_beli_tunai" to "Retur Beli",
    "kas_keluar" to "(-) Kas Keluar",
    "kas_masuk" to "(+) Kas Masuk"
)

/**
 * Label kolom "Cara Bayar": jika ada no BG maka tampil "BG" dan nomornya.
 * Selain itu digabung unsur yang ada: Tunai / Non Tunai / Point, dipisah " + ".
 */
fun labelCaraBayar(
    tunai: Double,
    nonTunai: Double,
    point: Double = 0.0,
    noBG: String? = null,
    bank: String? = null
): String {
    // A BG number takes priority over every amount, so tunai, nonTunai and point are ignored.
    if (!noBG.isNullOrBlank()) return "BG $noBG"
    val bagian = mutableListOf<String>()
    if (tunai > 0) bagian.add("Tunai")
    if (nonTunai > 0) bagian.add(if (bank.isNullOrBlank()) "Non Tunai" else "Non Tunai ($bank)")
    if (point > 0) bagian.add("Point")
    // With all amounts zero or negative this returns an empty string.
    return bagian.joinToString(" + ")
}

/** Arah pengaruh suatu komponen ke saldo kas fisik — dipakai untuk baris dokumen. */
fun arahKomponen(kunci: String): ArahUang = when (kunci) {
    "kas_masuk", "piutang_tunai", "retur_beli_tunai" -> ArahUang.MASUK

    "hutang_tunai", "overhead_tunai", "fee_rekanan_tunai",
    "biaya_tunai", "retur_jual_tunai", "beli_tunai", "kas_keluar" -> ArahUang.KELUAR

    else -> ArahUang.NETRAL  // jual_tunai dan komponen lain
}

/** Filter rentang inklusif [dari .. sampai] (perbandingan string `yyyy-MM-dd`). */
private fun dalamRentang(tanggal: String?, dari: String, sampai: String): Boolean {
    // Only the first 10 characters are compared, so a timestamp like "2020-01-31 23:59" still
    // counts on its day. A null date is never in range.
    val hari = tanggal?.take(10) ?: return false
    // Lexicographic order equals date order only for zero-padded yyyy-MM-dd.
    return hari >= dari.take(10) && hari <= sampai.take(10)
}

/** Kasir rekap tidak peka huruf besar/kecil pada user_id. */
private fun userIdSama(a: String?, b: String): Boolean =
    a?.trim().equals(b.trim(), ignoreCase = true)

/**
 * Daftar user_id yang punya dokumen pada rentang [dari..sampai].
 * Menggabungkan id yang berbeda hanya pada huruf besar/kecil agar tidak muncul
 * sebagai dua kasir berbeda.
 */
fun kasirDalamRentang(
    dokumen: List<DokumenRekap>,
    dari: String,
    sampai: String
): List<String> = dokumen
    .asSequence()
    .filter { dalamRentang(it.tanggal, dari, sampai) }
    .mapNotNull { it.userId?.trim()?.takeIf { id -> id.isNotEmpty() } }
    .distinctBy { it.lowercase() }
    .sortedBy { it.lowercase() }
    .toList()

/**
 * Hitung rekap untuk satu kasir pada rentang [dari..sampai] (field tanggal = `yyyy-MM-dd`;
 * untuk per hari, dari == sampai). Mengembalikan [RekapKasirHarian] yang membawa
 * [RSalesDailyUser] dan daftar komponen.
 *
 * `denganBaris = false` untuk rekap (hanya perlu total, lebih ringan).
 */
fun hitungRekapKasir(
    userId: String,
    dari: String,
    sampai: String,
    modal: Double,
    setoran: Double,
    dokumen: List<DokumenRekap>,
    denganBaris: Boolean = true
): RekapKasirHarian {
    // User matching ignores case and surrounding spaces, so "Ani " and "ani" share one recap.
    val milik = dokumen.filter { userIdSama(it.userId, userId) && dalamRentang(it.tanggal, dari, sampai) }

    fun komponen(kunci: String, label: String, isi: List<DokumenRekap>, nilai: (DokumenRekap) -> Double): KomponenRekap {
        var total = 0.0
        var jumlah = 0
        isi.forEach { d ->
            val n = nilai(d)
            // Amounts below EPSILON_SISA count neither toward the total nor as a document, so tiny
            // rounding leftovers never show as rows.
            if (kotlin.math.abs(n) >= EPSILON_SISA) {
                total += n
                jumlah++
            }
        }

        // In summary mode the total and count still match full mode; only the rows are omitted.
        if (!denganBaris) return KomponenRekap(kunci, label, total, emptyList(), jumlah)

        val baris = isi.mapNotNull { d ->
            val n = nilai(d)
            // Uses the same threshold as the total above, so the rows always sum to the total and
            // number exactly jumlah.
            if (kotlin.math.abs(n) < EPSILON_SISA) null else BarisKomponen(d, n)
        }.sortedWith(compareBy({ it.dokumen.tanggal.orEmpty() }, { it.dokumen.noTrx }))

        return KomponenRekap(kunci, label, total, baris, jumlah)
    }

    val jual = milik.filter { it.jenis == JenisDokumen.JUAL }
    val beli = milik.filter { it.jenis == JenisDokumen.BELI }
    val piutang = milik.filter { it.jenis == JenisDokumen.PIUTANG }
    val hutang = milik.filter { it.jenis == JenisDokumen.HUTANG }
    val biaya = milik.filter { it.jenis == JenisDokumen.BIAYA }
    val returJual = milik.filter { it.jenis == JenisDokumen.RETUR_JUAL }
    val returBeli = milik.filter { it.jenis == JenisDokumen.RETUR_BELI }
    val kasMasuk = milik.filter { it.jenis == JenisDokumen.KAS_MASUK }
    val kasKeluar = milik.filter { it.jenis == JenisDokumen.KAS_KELUAR }
    val feeRekanan = milik.filter { it.jenis == JenisDokumen.FEE_REKANAN }
    val overhead = milik.filter { it.jenis == JenisDokumen.OVERHEAD }

    val daftarKomponen = listOf(
        komponen("penjualan", "Penjualan", jual) { it.total },
        komponen("jual_tunai", "  - Tunai", jual) { it.tunai },
        komponen("jual_nontunai", "  - Non Tunai", jual) { it.nonTunai },
        komponen("jual_kredit", "  - Kredit", jual) { it.sisa },
        komponen("jual_point", "  - Tukar Point", jual) { it.point },
        komponen("piutang_tunai", "Terima Piutang", piutang) { it.tunai },
        komponen("hutang_tunai", "Bayar Hutang", hutang) { it.tunai },
        komponen("beli_tunai", "Pembelian", beli) { it.tunai },
        komponen("biaya_tunai", "Biaya Operasional", biaya) { it.tunai },
        komponen("retur_jual_tunai", "Retur Jual", returJual) { it.tunai },
        komponen("retur_beli_tunai", "Retur Beli", returBeli) { it.tunai },
        komponen("kas_keluar", "(-) Kas Keluar", kasKeluar) { it.tunai },
        komponen("kas_masuk", "(+) Kas Masuk", kasMasuk) { it.tunai },
        komponen("fee_rekanan_tunai", "(-) Bayar Fee Rekanan", feeRekanan) { it.tunai },
        komponen("overhead_tunai", "(-) Biaya Overhead Produksi", overhead) { it.tunai }
    )

    // Every key passed here is in daftarKomponen; any other key throws NoSuchElementException.
    fun nilai(kunci: String): Double = daftarKomponen.first { it.kunci == kunci }.nilai

    val jualTunai = nilai("jual_tunai")
    val jualNon = nilai("jual_nontunai")
    val piutangTunai = nilai("piutang_tunai")
    val hutangTunai = nilai("hutang_tunai")
    val beliTunai = nilai("beli_tunai")
    val biayaTunai = nilai("biaya_tunai")
    val returJualTunai = nilai("retur_jual_tunai")
    val returBeliTunai = nilai("retur_beli_tunai")
    val kasKeluarNominal = nilai("kas_keluar")
    val kasMasukNominal = nilai("kas_masuk")
    val feeRekananT = nilai("fee_rekanan_tunai")

    // These non-cash amounts are raw sums with no EPSILON_SISA filter, unlike the component
    // values.
    val feeRekananN = feeRekanan.sumOf { it.nonTunai }
    val overheadT = nilai("overhead_tunai")
    val overheadN = overhead.sumOf { it.nonTunai }
    val piutangNon = piutang.sumOf { it.nonTunai }
    val beliNon = beli.sumOf { it.nonTunai }
    val hutangNon = hutang.sumOf { it.nonTunai }
    val biayaNon = biaya.sumOf { it.nonTunai }
    val returJualNon = returJual.sumOf { it.nonTunai }
    val returBeliNon = returBeli.sumOf { it.nonTunai }

    // Cash balance is the opening float plus cash in, minus cash out, matching the MASUK/KELUAR
    // sides of arahKomponen. Credit sales (jual_kredit) and point redemptions never touch the cash
    // drawer.
    val totTunai = modal + jualTunai + piutangTunai + returBeliTunai + kasMasukNominal -
        beliTunai - hutangTunai - biayaTunai - returJualTunai - kasKeluarNominal - feeRekananT - overheadT
    // Here returJualNon is subtracted and returBeliNon added, matching the cash sides in
    // totTunai. Changing either one shifts totalNonCash.
    val totNon = jualNon + piutangNon - beliNon - hutangNon - biayaNon - returJualNon +
        returBeliNon - feeRekananN - overheadN
    // A positive value means the deposit exceeds computed cash, a negative value a shortfall.
    val selisih = setoran - totTunai
    val id = idRekap(userId, dari, sampai)

    val rekap = RSalesDailyUser(
        id = id,
        tanggal = dari,
        userId = userId,
        modalAwal = modal,
        totalSales = nilai("penjualan"),
        totalSalesCash = jualTunai,
        totalSalesNonCash = jualNon,
        totalSalesKredit = nilai("jual_kredit"),
        totalPiutang = piutang.sumOf { it.total },
        piutangCash = piutangTunai,
        piutangNonCash = piutangNon,
        totalReturBeli = returBeli.sumOf { it.total },
        returBeliCash = returBeliTunai,
        returBeliNonCash = returBeliNon,
        totalBeli = beli.sumOf { it.total },
        beliCash = beliTunai,
        beliNonCash = beliNon,
        totalHutang = hutang.sumOf { it.total },
        hutangCash = hutangTunai,
        hutangNonCash = hutangNon,
        totalBiaya = biaya.sumOf { it.total },
        biayaCash = biayaTunai,
        biayaNonCash = biayaNon,
        totalReturJual = returJual.sumOf { it.total },
        returJualCash = returJualTunai,
        returJualNonCash = returJualNon,
        kasKeluarCash = kasKeluarNominal,
        kasMasukCash = kasMasukNominal,
        totalCash = totTunai,
        totalNonCash = totNon,
        setoran = setoran,
        selisih = selisih,
        duplikasi = false
    )
    return RekapKasirHarian(userId, dari, sampai, rekap, daftarKomponen)
}

/** ID rekap: `yyyyMMdd + userId` untuk satu hari, atau `dari_sampai_userId` untuk rentang. */
fun idRekap(userId: String, dari: String, sampai: String): String =
    if (dari == sampai) dari.replace("-", "") + userId else "${dari}_${sampai}_$userId"

/** Total per komponen (kunci → nilai) dari sekumpulan rekap harian. */
fun totalKomponen(daftar: List<RekapKasirHarian>): Map<String, Double> {
    // Insertion order is kept, so keys follow the component order of the first recap.
    val total = linkedMapOf<String, Double>()
    daftar.forEach { r ->
        r.komponen.forEach { k -> total[k.kunci] = (total[k.kunci] ?: 0.0) + k.nilai }
    }
    return total
}

/**
 * Sisa akhir aktual untuk sebuah dokumen piutang/hutang pada tanggal laporan,
 * memperhitungkan pelunasan dalam rentang maupun setelah rentang.
 * Dibatasi ke tagihan yang belum tertutup oleh pembayaran dan pelunasan dalam rentang.
 */
fun sisaAkhirRentang(
    sisaHariIni: Double?,
    totalBayar: Double?,
    bayar: Double?,
    pelunasanDalamRentang: Double,
    pelunasanSesudahRentang: Double
): Double {
    val sisaSekarang = (sisaHariIni ?: 0.0).coerceAtLeast(0.0)
    // With no settlement after the range, today's remaining balance already is the balance at the
    // report date, so the bill cap below is not applied.
    if (pelunasanSesudahRentang <= EPSILON_SISA) return sisaSekarang

    // The part of the bill still open after payment and in-range settlements. Clamping at zero
    // keeps overpayment from producing a negative cap.
    val belumDilunasiSesudahRentang =
        ((totalBayar ?: 0.0) - (bayar ?: 0.0) - pelunasanDalamRentang).coerceAtLeast(0.0)

    // Example: today 100, later settlements 50, bill 500 with 200 paid and 100 settled in range.
    // The sum is 150 and the cap is 200, giving 150.
    return minOf(sisaSekarang + pelunasanSesudahRentang, belumDilunasiSesudahRentang)
}
