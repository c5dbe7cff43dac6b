/*
 * Builds the accounting reports from the chart of accounts and from per-account journal totals.
 * Each report first loads the whole chart into a Bagan. It then asks the journal detail DAO for
 * debit and credit totals per account over a date-string range. bertanda turns those totals into
 * signed balances, and each account's saldoAwal is added where balances are cumulative. Cumulative
 * figures use an empty range start, while period figures use day bounds built from millis or from
 * "yyyy-MM-dd" strings. Category, group and header ids are matched against the companion
 * constants.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.first
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.MutasiAkun
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.util.DateTimeUtils

/**
 * Buku besar, laba rugi dan neraca dihitung dari jurnal yang sah (tidak terhapus, tidak batal)
 * ditambah saldo awal akun. Saldo bertanda menurut saldo normal akun: akun "Debet" = debet − kredit,
 * akun "Kredit" = kredit − debet. Batas tanggal (millis) dibaca menurut zona waktu perangkat,
 * dari awal hari [from] sampai akhir hari [to].
 */
class LaporanAkuntansiRepository(private val db: KeikoDatabase) {

    /**
     * In-memory chart of accounts: kategori maps a category id to its name, grup maps a group id
     * to its category id and name, and header maps a header id to its group id and name.
     */
    private class Bagan(
        val akun: List<AkunEntity>,
        val kategori: Map<Int, String>,
        val grup: Map<Int, Pair<Int, String>>,
        val header: Map<Int, Pair<Int, String>>,
    ) {
        /**
         * Walks from header to group to category. A missing link at either step gives null, so
         * that account falls outside every category filter and gets empty names.
         */
        fun kategoriId(a: AkunEntity): Int? = header[a.headerId]?.let { grup[it.first]?.first }
        fun namaKategori(a: AkunEntity) = kategoriId(a)?.let { kategori[it] }.orEmpty()
        fun namaGrup(a: AkunEntity) = header[a.headerId]?.let { grup[it.first]?.second }.orEmpty()
        fun namaHeader(a: AkunEntity) = header[a.headerId]?.second.orEmpty()
    }

    /**
     * Takes the first emission of each DAO flow, so each report call works on one snapshot of the
     * chart.
     */
    private suspend fun bagan() = Bagan(
        db.akunDao().getAllAkun().first(),
        db.akunCategoryDao().getAllCategories().first().associate { it.id to it.nama },
        db.akunGroupDao().getAllGroups().first().associate { it.id to (it.categoryId to it.nama) },
        db.akunHeaderDao().getAllHeaders().first().associate { it.id to (it.groupId to it.nama) },
    )

    /**
     * Any normalPost other than "Kredit" (case ignored) is treated as debit-normal. Example: debet
     * 100 and kredit 250 give 150 on a credit-normal account and −150 on a debit-normal one.
     */
    private fun bertanda(a: AkunEntity, debet: Double, kredit: Double) =
        if (a.normalPost.equals("Kredit", ignoreCase = true)) kredit - debet else debet - kredit

    /**
     * Keyed by account code. An account with no journal lines in the range has no entry, and
     * callers read that as zero.
     */
    private suspend fun mutasi(dari: String, sampai: String): Map<String, MutasiAkun> =
        db.jurnalDetailDao().mutasiPerAkun(dari, sampai).associateBy { it.kodeAkun }

    /**
     * Keeps only the "yyyy-MM-dd" part of the device-zone date string and pins it to the first or
     * last second of that day.
     */
    private fun awalHari(ms: Long) = DateTimeUtils.millisKeStringTanggal(ms).take(10) + " 00:00:00"
    private fun akhirHari(ms: Long) = DateTimeUtils.millisKeStringTanggal(ms).take(10) + " 23:59:59"
    /**
     * A bare date with no time part, used as the upper bound for opening-balance totals before a
     * period starts.
     */
    private fun sebelum(ms: Long) = DateTimeUtils.millisKeStringTanggal(ms).take(10)

    /** Saldo akun AKTIVA dan PASSIVA per akhir hari [tanggal]; laba berjalan masuk PASSIVA. */
    suspend fun getNeraca(tanggal: Long): List<NeracaItem> {
        val b = bagan()
        // Takes everything up to the end of that day, starting from an empty lower bound.
        val m = mutasi("", akhirHari(tanggal))
        fun saldo(a: AkunEntity) = a.saldoAwal + (m[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0)
        // Deleted accounts stay in the list only while their balance is not zero.
        val items = b.akun
            .filter { b.kategoriId(it) in setOf(KATEGORI_AKTIVA, KATEGORI_PASSIVA) }
            .filter { it.isDeleted == 0 || saldo(it) != 0.0 }
            .map { NeracaItem(it.kodeAkun, it.nama, b.namaKategori(it), b.namaGrup(it), b.namaHeader(it), saldo(it)) }
        // Current profit is summed over all time up to the date, with income counted plus and HPP
        // and expenses minus. Example: income 1000, HPP 600 and expenses 150 give 250.
        val laba = b.akun.sumOf {
            when (b.kategoriId(it)) {
                KATEGORI_PENDAPATAN -> saldo(it)
                KATEGORI_HPP, KATEGORI_BIAYA -> -saldo(it)
                else -> 0.0
            }
        }
        val namaPassiva = b.kategori[KATEGORI_PASSIVA] ?: "PASSIVA"
        // The profit is appended as an extra row with an empty account code and fixed group and
        // header names.
        return items + NeracaItem("", "Laba (Rugi) Berjalan", namaPassiva, "Modal", "Laba Berjalan", laba)
    }

    /** Pendapatan, HPP dan biaya dalam periode [from]..[to]. */
    suspend fun getLabaRugi(from: Long, to: Long): LabaRugiData {
        val b = bagan()
        val m = mutasi(awalHari(from), akhirHari(to))
        // Only accounts with journal lines in the period appear. saldoAwal is ignored here, and
        // rows that net to zero are dropped.
        fun items(kategori: Int) = b.akun
            .filter { b.kategoriId(it) == kategori }
            .mapNotNull { a -> m[a.kodeAkun]?.let { LabaRugiItem(a.kodeAkun, a.nama, bertanda(a, it.debet, it.kredit)) } }
            .filter { it.nominal != 0.0 }
        return LabaRugiData(items(KATEGORI_PENDAPATAN), items(KATEGORI_HPP), items(KATEGORI_BIAYA))
    }

    /** Saldo awal, debet, kredit dan saldo akhir setiap akun dalam periode [from]..[to]. */
    suspend fun getNeracaMutasi(from: Long, to: Long): List<NeracaMutasiItem> {
        val b = bagan()
        val awal = mutasi("", sebelum(from))
        val periode = mutasi(awalHari(from), akhirHari(to))
        // Covers every account, with or without a category. A deleted account is left out only
        // when its opening balance and both period totals are all zero.
        return b.akun.mapNotNull { a ->
            val saldoAwal = a.saldoAwal + (awal[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0)
            // Debit and credit are reported raw; only the closing balance is signed. Example on a
            // debit-normal account: opening 1000, debet 300 and kredit 500 give 800.
            val d = periode[a.kodeAkun]?.debet ?: 0.0
            val k = periode[a.kodeAkun]?.kredit ?: 0.0
            if (a.isDeleted == 1 && saldoAwal == 0.0 && d == 0.0 && k == 0.0) null
            else NeracaMutasiItem(a.kodeAkun, a.nama, b.namaKategori(a), b.namaGrup(a), saldoAwal, d, k, saldoAwal + bertanda(a, d, k))
        }
    }

    /** Baris jurnal akun [kodeAkun] dalam periode, dengan saldo awal dan saldo berjalan. */
    suspend fun getBukuBesar(kodeAkun: String, from: Long, to: Long): BukuBesarInfo {
        // An unknown account code is rejected with IllegalArgumentException before any journal
        // query runs.
        val a = db.akunDao().selectByKodeAkun(kodeAkun) ?: throw IllegalArgumentException("Akun $kodeAkun tidak ada di CoA")
        val sebelumnya = db.jurnalDetailDao().mutasiPerAkun("", sebelum(from)).find { it.kodeAkun == kodeAkun }
        val saldoAwal = a.saldoAwal + (sebelumnya?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0)
        // The running balance is updated inside map, so each row carries the balance after itself,
        // in the order the DAO returns the lines.
        var saldo = saldoAwal
        val items = db.jurnalDetailDao().bukuBesar(kodeAkun, awalHari(from), akhirHari(to)).map {
            saldo += bertanda(a, it.debet, it.kredit)
            BukuBesarItem(it.tanggal, it.noTrx, it.keterangan, it.debet, it.kredit, saldo)
        }
        return BukuBesarInfo(a.kodeAkun, a.nama, saldoAwal, items)
    }

    /** Akun kas dan bank: header Kas (111101) dan Bank (111102). */
    private fun akunKas(a: AkunEntity) = a.headerId == HEADER_KAS || a.headerId == HEADER_BANK

    /**
     * Gives the group id of the account's header, or null when that header is not in the chart.
     */
    private fun grupId(b: Bagan, a: AkunEntity): Int? = b.header[a.headerId]?.first

    /** Saldo semua akun per akhir [sampai] ("yyyy-MM-dd[ HH:mm:ss]"; "" = sebelum jurnal pertama). */
    private suspend fun saldoPer(b: Bagan, sampai: String): Map<String, Double> {
        // An empty cut-off skips the query and yields only each account's saldoAwal.
        val m = if (sampai.isEmpty()) emptyMap() else mutasi("", sampai)
        return b.akun.associate { a -> a.kodeAkun to a.saldoAwal + (m[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0) }
    }

    /**
     * Applies the same profit rule as getNeraca, but over a ready balance map. Codes missing from
     * the map count as zero.
     */
    private fun laba(b: Bagan, saldo: Map<String, Double>) = b.akun.sumOf {
        when (b.kategoriId(it)) {
            KATEGORI_PENDAPATAN -> saldo[it.kodeAkun] ?: 0.0
            KATEGORI_HPP, KATEGORI_BIAYA -> -(saldo[it.kodeAkun] ?: 0.0)
            else -> 0.0
        }
    }

    /**
     * Arus kas [dari]..[sampai] ("yyyy-MM-dd"), metode langsung: setiap jurnal yang menyentuh akun kas/bank
     * membagi kasnya ke akun lawannya (kredit − debet akun lawan). Akun lawan di grup Aktiva Tetap masuk
     * investasi, di grup Modal pendanaan, selebihnya operasi.
     */
    suspend fun getArusKas(dari: String, sampai: String): ArusKasData {
        val b = bagan()
        val perKode = b.akun.associateBy { it.kodeAkun }
        // Insertion-ordered, so each section lists counter accounts in the order they were first
        // met.
        val lawan = linkedMapOf<String, Double>()
        // Lines are grouped per journal head so that each journal is judged as a whole.
        db.jurnalDetailDao().barisJurnalPeriode("$dari 00:00:00", "$sampai 23:59:59").groupBy { it.headId }.values.forEach { baris ->
            if (baris.none { perKode[it.kodeAkun]?.let(::akunKas) == true }) return@forEach
            // Lines on cash or bank accounts are left out, so a transfer between two cash accounts
            // adds nothing. Example: a cash debit of 500 against an income credit of 500 adds +500
            // to the income account, while an expense debit of 200 against a cash credit of 200
            // adds −200.
            baris.filter { perKode[it.kodeAkun]?.let(::akunKas) != true }.forEach {
                lawan[it.kodeAkun] = (lawan[it.kodeAkun] ?: 0.0) + it.kredit - it.debet
            }
        }
        // Zero totals are dropped. An account whose group cannot be resolved gets null and
        // therefore lands in operating.
        fun pos(grup: (Int?) -> Boolean) = lawan.filter { (kode, jumlah) -> jumlah != 0.0 && grup(perKode[kode]?.let { grupId(b, it) }) }
            .map { (kode, jumlah) -> ArusKasItem(perKode[kode]?.nama ?: kode, jumlah) }
        // Opening cash uses the bare start date as the cut-off, while closing cash runs to the
        // last second of the end date. The net increase is their difference, not the sum of the
        // three sections.
        val kasAwal = saldoPer(b, dari).filterKeys { perKode[it]?.let(::akunKas) == true }.values.sum()
        val kasAkhir = saldoPer(b, "$sampai 23:59:59").filterKeys { perKode[it]?.let(::akunKas) == true }.values.sum()
        return ArusKasData(
            operasi = pos { it != GRUP_AKTIVA_TETAP && it != GRUP_MODAL },
            investasi = pos { it == GRUP_AKTIVA_TETAP },
            pendanaan = pos { it == GRUP_MODAL },
            kenaikanBersih = kasAkhir - kasAwal,
            kasAwal = kasAwal,
            kasAkhir = kasAkhir,
        )
    }

    /**
     * Perubahan modal [dari]..[sampai] ("yyyy-MM-dd"): modal awal = saldo akun grup Modal ditambah laba
     * sebelum [dari]; setoran (kredit) dan laba periode menambah, penarikan (debet) dan rugi mengurangi.
     */
    suspend fun getPerubahanModal(dari: String, sampai: String): PerubahanModalData {
        val b = bagan()
        // Equity accounts are those whose header belongs to GRUP_MODAL.
        val modal = b.akun.filter { grupId(b, it) == GRUP_MODAL }
        val awal = saldoPer(b, dari)
        // Opening equity adds the profit accumulated up to the start date, and that profit
        // includes the saldoAwal of income and expense accounts.
        val modalAwal = modal.sumOf { awal[it.kodeAkun] ?: 0.0 } + laba(b, awal)
        val m = mutasi("$dari 00:00:00", "$sampai 23:59:59")
        val penambahan = mutableListOf<PerubahanModalItemData>()
        val pengurangan = mutableListOf<PerubahanModalItemData>()
        // Each equity account is netted over the period, so deposits and withdrawals on one
        // account show as a single line on one side. Example on a credit-normal account: kredit
        // 1000 and debet 200 give 800 under penambahan.
        modal.forEach { a ->
            val net = m[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0
            if (net > 0) penambahan += PerubahanModalItemData(a.nama, net)
            if (net < 0) pengurangan += PerubahanModalItemData(a.nama, -net)
        }
        // Period profit uses period totals only, without saldoAwal.
        val labaPeriode = laba(b, b.akun.associate { a -> a.kodeAkun to (m[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0) })
        if (labaPeriode > 0) penambahan += PerubahanModalItemData("Laba Bersih Periode", labaPeriode)
        if (labaPeriode < 0) pengurangan += PerubahanModalItemData("Rugi Bersih Periode", -labaPeriode)
        // Closing equity is opening plus additions minus reductions; amounts in pengurangan are
        // stored as positive numbers.
        return PerubahanModalData(modalAwal, penambahan, pengurangan,
            modalAwal + penambahan.sumOf { it.jumlah } - pengurangan.sumOf { it.jumlah })
    }

    /** Laba rugi per bulan [bulan] tahun [tahun]: pendapatan, lalu HPP dan biaya, dengan totalnya. */
    suspend fun getLabaRugiMultiBulan(tahun: Int, bulan: List<Int>): LabaRugiMultiBulanData {
        val b = bagan()
        // Runs one query per requested month, and LocalDate.of throws for a month outside 1..12.
        // The last day comes from adding a month and stepping back one day, so February 2024 ends
        // on 2024-02-29.
        val perBulan = bulan.associateWith { bl ->
            val awal = java.time.LocalDate.of(tahun, bl, 1)
            mutasi("$awal 00:00:00", "${awal.plusMonths(1).minusDays(1)} 23:59:59")
        }
        fun baris(kategori: Set<Int>, judulTotal: String): List<MultiBulanItem> {
            // Accounts with zero in every requested month are dropped. totalYtd sums only the
            // requested months.
            val items = b.akun.filter { b.kategoriId(it) in kategori }.mapNotNull { a ->
                val nilai = perBulan.mapValues { (_, m) -> m[a.kodeAkun]?.let { bertanda(a, it.debet, it.kredit) } ?: 0.0 }
                if (nilai.values.all { it == 0.0 }) null else MultiBulanItem(a.nama, nilai, nilai.values.sum())
            }
            // When no rows are left, no total row is added.
            if (items.isEmpty()) return items
            val total = bulan.associateWith { bl -> items.sumOf { it.perBulan[bl] ?: 0.0 } }
            return items + MultiBulanItem(judulTotal, total, total.values.sum(), isTotal = true)
        }
        val pendapatan = baris(setOf(KATEGORI_PENDAPATAN), "Total Pendapatan")
        val biaya = baris(setOf(KATEGORI_HPP, KATEGORI_BIAYA), "Total Biaya")
        // Reads the last row, which baris makes the total row, or 0 when the section is empty.
        // Changing the order of baris output would break this.
        fun total(items: List<MultiBulanItem>, bl: Int) = items.lastOrNull()?.perBulan?.get(bl) ?: 0.0
        // Example: an income total of 5000 and costs of 3200 in March give 1800 for March.
        val labaPerBulan = bulan.associateWith { total(pendapatan, it) - total(biaya, it) }
        return LabaRugiMultiBulanData(bulan, pendapatan, biaya, labaPerBulan, labaPerBulan.values.sum())
    }

    /**
     * These values are compared with ids from the chart: kategori values with the category reached
     * through kategoriId, grup values with the header's group id, and header values with the
     * account's headerId.
     */
    companion object {
        const val HEADER_KAS = 111101
        const val HEADER_BANK = 111102
        const val GRUP_AKTIVA_TETAP = 1211
        const val GRUP_MODAL = 2311
        const val KATEGORI_AKTIVA = 1
        const val KATEGORI_PASSIVA = 2
        const val KATEGORI_PENDAPATAN = 3
        const val KATEGORI_HPP = 4
        const val KATEGORI_BIAYA = 5
    }
}
