package snr.keikopos.feature.laporan.kartu

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ReportGroup
import snr.keikopos.shared.saldo.SaldoAwalPihak

/** Satu baris mutasi kartu pihak. */
internal data class MutasiKartu(
    val tanggal: String,
    val noTrx: String,
    val keterangan: String,
    val debit: Double,
    val kredit: Double,
)

/** Mutasi satu blok pihak [nama]; [saldoTerkunci] dipakai sebagai saldo awal blok bila ada. */
internal data class MutasiLawan(
    val nama: String,
    val mutasi: List<MutasiKartu>,
    val saldoTerkunci: Double?,
)

/** Tanggal titik tolak saldo awal pihak; "" bila belum ada. */
internal suspend fun tanggalSaldoAwal(db: KeikoDatabase): String = SaldoAwalPihak.muatTanggal(db.settingTokoDao())

/** Saldo terkunci per kunci peta pihak ("S.<kode>", "C.<kode>"). */
internal suspend fun saldoTerkunci(db: KeikoDatabase): Map<String, Double> = SaldoAwalPihak.muatSaldo(db.settingTokoDao())

/**
 * Kartu mutasi per pihak: satu grup per blok, diawali SALDO AWAL (saldo terkunci blok ditambah
 * mutasi sebelum [dari]), lalu mutasi [dari]..[sampai] urut tanggal dengan saldo berjalan.
 * [hutang] = saldo bertambah oleh kredit (kartu hutang); selain itu oleh debit (kartu piutang).
 */
internal fun susunKartuMutasi(
    judul: String,
    perLawan: List<MutasiLawan>,
    dari: String,
    sampai: String,
    labelLawan: String,
    labelDebit: String,
    labelKredit: String,
    fmt: (Double?) -> String,
    hutang: Boolean,
    tanggalSaldoAwal: String,
): ListReportData {
    val awal = dari.take(10)
    val akhir = sampai.take(10)
    val arah: (MutasiKartu) -> Double = { m -> if (hutang) m.kredit - m.debit else m.debit - m.kredit }
    var totalDebit = 0.0
    var totalKredit = 0.0
    var totalSaldo = 0.0
    val groups = perLawan.sortedBy { it.nama.lowercase() }.map { lawan ->
        val urut = lawan.mutasi.sortedBy { it.tanggal }
        val sebelum = urut.filter { it.tanggal.take(10) < awal }
        val periode = urut.filter { it.tanggal.take(10) in awal..akhir }
        var saldo = (lawan.saldoTerkunci ?: 0.0) + sebelum.sumOf(arah)
        val baris = mutableListOf(listOf("", "", "SALDO AWAL", "", "", fmt(saldo)))
        periode.forEach { m ->
            saldo += arah(m)
            baris.add(listOf(m.tanggal.take(10), m.noTrx, m.keterangan, fmt(m.debit), fmt(m.kredit), fmt(saldo)))
        }
        val debit = periode.sumOf { it.debit }
        val kredit = periode.sumOf { it.kredit }
        totalDebit += debit
        totalKredit += kredit
        totalSaldo += saldo
        ReportGroup(
            headData = listOf("$labelLawan: ${lawan.nama}"),
            detailHeaders = listOf("Tanggal", "No Trx", "Keterangan", labelDebit, labelKredit, "Saldo"),
            detailRows = baris,
            subtotalRow = listOf("TOTAL", "", "", fmt(debit), fmt(kredit), fmt(saldo)),
        )
    }
    val titikTolak = if (tanggalSaldoAwal.isBlank()) "" else " | Saldo awal per ${tanggalSaldoAwal.take(10)}"
    return ListReportData(
        title = judul,
        subtitle = "Periode: $awal s/d $akhir$titikTolak",
        groups = groups,
        footers = listOf("GRAND TOTAL", "", "", fmt(totalDebit), fmt(totalKredit), fmt(totalSaldo)),
        landscape = true,
    )
}
