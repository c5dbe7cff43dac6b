/*
 * Builds the tax package for a date range by first choosing the attachments from the profile
 * switches, the PKP status and the PPh method. It loads the sales heads, purchase heads and PPN
 * rows once and works out monthly final PPh with a running year-to-date turnover. It then builds
 * one sheet per chosen attachment in enum order and finishes with the summary pairs. `onProgress`
 * gets stage 1 for loading and stage i+2 before each sheet, out of attachments + 1.
 */
package snr.keikopos.feature.laporan.pajak

import androidx.compose.runtime.mutableStateOf
import java.time.LocalDate
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.akuntansi.laporan.tanggalKeMs
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.ppn.PpnReportRow
import snr.keikopos.feature.laporan.ppn.PpnReportType
import snr.keikopos.feature.laporan.ppn.loadPpnRows
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.shared.repository.RepositorySwitcher

/** PPh final satu bulan: omzet, omzet tahun berjalan sebelumnya, PPh-nya. */
private class BulanPph(val masa: String, val omzet: Double, val sebelumnya: Double, val pph: Double)

/**
 * Paket pajak [dari]..[sampai] ("yyyy-MM-dd"): ringkasan lalu lampiran [LampiranPajak] yang
 * dinyalakan [ProfilPajak.opsi]. Lampiran PPN hanya untuk PKP ([ProfilPajak.isPkp]); PPh final
 * (0,5% omzet tanpa PPN per bulan) hanya untuk [MetodePph.FINAL_UMKM], omzet sebelumnya dihitung
 * sejak 1 Januari tahun [acuanTahun] (pembebasan OP). Dengan [SkemaPpn.BESARAN_TERTENTU] PPN
 * masukan tidak mengurangi PPN terutang. Angka ditulis dengan [fmt]; [onProgress] menerima
 * (tahap, total, label) sebelum tiap lembar dimuat.
 */
suspend fun muatPaketPajak(
    switcher: RepositorySwitcher,
    dari: String,
    sampai: String,
    perusahaan: PerusahaanModel?,
    fmt: (Double) -> String,
    acuanTahun: String,
    profil: ProfilPajak,
    onProgress: (tahap: Int, total: Int, label: String) -> Unit,
): PaketPajak {
    /**
     * Only the date part is kept, so the later string comparisons and the `LocalDate.parse` call
     * see plain "yyyy-MM-dd" values.
     */
    val d = dari.take(10)
    val s = sampai.take(10)
    val periode = "Periode $d s.d. $s"
    val finalUmkm = profil.metodePph == MetodePph.FINAL_UMKM
    /**
     * Filtering `entries` keeps the declaration order, so sheet order follows `LampiranPajak`. The
     * PPN sheets also need PKP and the PPh sheet needs the final method; every other sheet depends
     * only on its switch.
     */
    val lampiran = LampiranPajak.entries.filter {
        profil.opsi.nyala(it) && when (it) {
            LampiranPajak.PPN_KELUARAN, LampiranPajak.PPN_MASUKAN -> profil.isPkp
            LampiranPajak.PPH_FINAL -> finalUmkm
            else -> true
        }
    }
    /**
     * One extra stage for loading transactions, so the last sheet reports `tahap == total`.
     */
    val total = lampiran.size + 1
    /**
     * Only Doubles go through `fmt`; counts such as `x.size` are Ints and are printed with
     * `toString`.
     */
    fun baris(vararg v: Any): List<String> = v.map { if (it is Double) fmt(it) else it.toString() }

    onProgress(1, total, "Memuat transaksi")
    /**
     * Lists the months from the month of `d` while the month start is not after `s`; ISO strings
     * compare chronologically. Example: 2024-11-15..2025-01-10 gives Nov, Dec, Jan. An unreadable
     * `d` yields a null seed, and therefore no months.
     */
    val masa = generateSequence(PeriodeSetor.dariTanggal(d)) { it.berikutnya() }.takeWhile { it.awalBulan <= s }.toList()
    val sumber = switcher.sumberDataLaporan
    val jual = sumber.jualHeads(d, s)
    val beli = sumber.beliHeads(d, s)
    /**
     * For non-PKP no query is made. Otherwise a fresh state holder is handed to `loadPpnRows` as
     * its output, and its value is read after the call returns.
     */
    suspend fun ppn(t: PpnReportType): List<PpnReportRow> = if (!profil.isPkp) emptyList()
    else mutableStateOf(emptyList<PpnReportRow>()).also { loadPpnRows(t, DatabaseHelper.database, mutableStateOf(d), mutableStateOf(s), it) }.value
    val keluaran = ppn(PpnReportType.KELUARAN)
    val masukan = ppn(PpnReportType.MASUKAN)

    // PPh final per bulan; omzet sebelumnya mulai nol lagi tiap Januari sesudah bulan pertama.
    val omzetBulan = jual.groupBy { it.tanggal.take(7) }.mapValues { (_, h) -> h.sumOf { it.total - it.ppn } }
    /**
     * The opening turnover is net of PPN from 1 January of `acuanTahun`'s year up to the day
     * before `d`. Example: acuanTahun "2025" and d 2025-04-01 sum 2025-01-01..2025-03-31.
     * `LocalDate.parse` throws if `d` is not a valid date.
     */
    var sebelumnya = sumber.jualHeads(acuanTahun.take(4) + "-01-01", LocalDate.parse(d).minusDays(1).toString()).sumOf { it.total - it.ppn }
    /**
     * Each month's PPh is computed on turnover before that month, and then the month is added.
     * Example: opening 400 and March omzet 150 show 400, then carry 550. A January after the first
     * month restarts at zero; a first month that is January keeps the opening sum.
     */
    val pphFinal = masa.mapIndexed { i, p ->
        if (i > 0 && p.bulan == 1) sebelumnya = 0.0
        // A month with no sales counts as zero turnover.
        val omzet = omzetBulan[p.kunci] ?: 0.0
        BulanPph(p.label, omzet, sebelumnya, AturanSetorPajak.pphFinal(omzet, sebelumnya, profil.pembebasanOp)).also { sebelumnya += omzet }
    }

    /**
     * The footer totals only DPP and PPN, since summing the rates has no meaning.
     */
    fun lembarPpn(l: LampiranPajak, pihak: String, r: List<PpnReportRow>) = ListReportData(
        l.judul, periode, listOf("No", "Tanggal", pihak, "DPP", "Tarif (%)", "PPN"),
        r.map { baris(it.no, it.tanggal.take(10), it.namaPihak, it.dpp, it.ppnRate, it.ppnNominal) },
        baris("TOTAL", "", "", r.sumOf { it.dpp }, "", r.sumOf { it.ppnNominal }),
    )
    /** Rekap per bulan dari (tanggal, total dengan PPN, PPN). */
    fun rekap(l: LampiranPajak, t: List<Triple<String, Double, Double>>): ListReportData {
        // Notes are grouped by "yyyy-MM" to match `PeriodeSetor.kunci`. Every month in `masa` gets
        // a row, with zeros when it has no notes. "Tanpa PPN" is total minus PPN.
        val per = t.groupBy { it.first.take(7) }
        fun jumlah(x: List<Triple<String, Double, Double>>) = baris(x.size, x.sumOf { it.second - it.third }, x.sumOf { it.third }, x.sumOf { it.second })
        return ListReportData(l.judul, periode, listOf("Masa", "Jumlah Nota", "Tanpa PPN", "PPN", "Total"),
            masa.map { listOf(it.label) + jumlah(per[it.kunci].orEmpty()) }, listOf("TOTAL") + jumlah(t))
    }

    /**
     * Progress is reported before each sheet is built, so the label names the sheet now being
     * loaded.
     */
    val lembar = lampiran.mapIndexed { i, l ->
        onProgress(i + 2, total, l.judul)
        when (l) {
            LampiranPajak.KEWAJIBAN -> {
                // Obligations are loaded per month with `pkp` overwritten by `isPkp`, so they
                // follow the session's PKP status rather than the stored flag.
                val k = masa.flatMap { p -> muatKewajibanPajak(switcher, p, profil.copy(pkp = profil.isPkp)).map { p to it.kewajiban } }
                ListReportData(l.judul, periode,
                    listOf("Masa", "Jenis", "Kewajiban", "Disetor", "Sisa", "Status", "Jatuh Tempo Setor", "Jatuh Tempo Lapor", "Catatan"),
                    k.map { (p, w) -> baris(p.label, w.jenis.label, w.kewajiban, w.disetor, w.sisa, w.status.name, w.jatuhTempoSetor, w.jatuhTempoLapor, w.catatan) },
                    baris("TOTAL", "", k.sumOf { it.second.kewajiban }, k.sumOf { it.second.disetor }, k.sumOf { it.second.sisa }))
            }
            LampiranPajak.PPN_KELUARAN -> lembarPpn(l, "Customer", keluaran)
            LampiranPajak.PPN_MASUKAN -> lembarPpn(l, "Supplier", masukan)
            LampiranPajak.REKAP_JUAL -> rekap(l, jual.map { Triple(it.tanggal, it.total, it.ppn) })
            // A null date becomes "", which matches no month. Such notes count only in the TOTAL
            // row, and a null total or PPN counts as zero.
            LampiranPajak.REKAP_BELI -> rekap(l, beli.map { Triple(it.tanggal.orEmpty(), it.grandTotal ?: 0.0, it.ppnAmount ?: 0.0) })
            // The PPh subtitle gains the exemption note only when `pembebasanOp` is set.
            LampiranPajak.PPH_FINAL -> ListReportData(l.judul, periode + if (profil.pembebasanOp) " · omzet Rp 500 juta pertama setahun bebas" else "",
                listOf("Masa", "Omzet", "Omzet Sebelumnya (Tahun Berjalan)", "PPh Final 0,5%"),
                pphFinal.map { baris(it.masa, it.omzet, it.sebelumnya, it.pph) },
                baris("TOTAL", pphFinal.sumOf { it.omzet }, "", pphFinal.sumOf { it.pph }))
            LampiranPajak.SETORAN -> {
                // Payments are loaded per month and concatenated in month order.
                val st = masa.flatMap { muatSetoranPajak(switcher, it) }
                ListReportData(l.judul, periode, listOf("Tanggal", "Jenis", "Masa", "NTPN", "No Transaksi", "Jumlah"),
                    st.map { baris(it.tanggal, it.jenis.label, it.periode, it.ntpn, it.noTrx, it.jumlah) },
                    baris("TOTAL", "", "", "", "", st.sumOf { it.jumlah }))
            }
            LampiranPajak.LABA_RUGI -> {
                // An unreadable date falls back to 0L before the repository call.
                val lr = switcher.getLaporanAkuntansiRepository().getLabaRugi(tanggalKeMs(d) ?: 0L, tanggalKeMs(s) ?: 0L)
                // Revenue, HPP and cost rows are flattened in this order, then the gross-profit
                // row is added. The footer carries the current net profit.
                val pos = listOf("Pendapatan" to lr.pendapatanItems, "HPP" to lr.hppItems, "Biaya" to lr.biayaItems)
                ListReportData(l.judul, periode, listOf("Kelompok", "Kode", "Akun", "Nominal"),
                    pos.flatMap { (k, x) -> x.map { baris(k, it.kodeAkun, it.namaAkun, it.nominal) } } + listOf(baris("Laba Kotor", "", "", lr.labaKotor)),
                    baris("LABA BERSIH", "", "", lr.labaBersih.current))
            }
            LampiranPajak.NERACA -> {
                // The balance sheet is a position on `s` alone, hence the "Per" subtitle. Each
                // category gets its own TOTAL row and the sheet has no footer.
                val n = switcher.getLaporanAkuntansiRepository().getNeraca(tanggalKeMs(s) ?: 0L)
                ListReportData(l.judul, "Per $s", listOf("Kategori", "Kode", "Akun", "Saldo"),
                    n.groupBy { it.namaCategory }.flatMap { (k, x) -> x.map { baris(k, it.kodeAkun, it.namaAkun, it.saldo) } + listOf(baris("TOTAL $k", "", "", x.sumOf { it.saldo })) })
            }
        }
    }

    /**
     * These are totals over the whole range, used only in the PKP block of the summary.
     */
    val ppnK = keluaran.sumOf { it.ppnNominal }
    val ppnM = masukan.sumOf { it.ppnNominal }
    /**
     * Only NORMAL subtracts input PPN. With output 11,000 and input 4,000, NORMAL shows 7,000
     * while BESARAN_TERTENTU shows 11,000; a negative result is an overpayment. The PKP and
     * final-PPh blocks appear only when their condition holds.
     */
    val ringkasan = listOf(
        "Perusahaan" to perusahaan?.naPer.orEmpty(),
        "NPWP" to perusahaan?.npwp.orEmpty(),
        "Alamat" to perusahaan?.alamat.orEmpty(),
        "Periode" to "$d s.d. $s",
        "Masa Pajak" to masaPajak(d, s).label,
        "Jenis SPT" to profil.jenis.label,
        "Bentuk WP" to profil.bentukWp.label,
        "Metode PPh" to profil.metodePph.label,
        "PKP" to if (profil.isPkp) "Ya" else "Tidak",
        "Omzet (tanpa PPN)" to fmt(jual.sumOf { it.total - it.ppn }),
    ) + (if (profil.isPkp) listOf(
        "Skema PPN" to profil.skemaPpn.label,
        "PPN Keluaran" to fmt(ppnK),
        "PPN Masukan" to fmt(ppnM),
        "PPN Kurang (Lebih) Bayar" to fmt(ppnK - if (profil.skemaPpn == SkemaPpn.NORMAL) ppnM else 0.0),
    ) else emptyList()) + (if (finalUmkm) listOf(
        "Pembebasan OP" to if (profil.pembebasanOp) "Ya" else "Tidak",
        "PPh Final UMKM" to fmt(pphFinal.sumOf { it.pph }),
    ) else emptyList())
    /**
     * A missing company leaves the name part of the title empty.
     */
    return PaketPajak("Paket Pajak ${perusahaan?.naPer.orEmpty()} · ${profil.jenis.label} · $periode", ringkasan, lembar)
}
