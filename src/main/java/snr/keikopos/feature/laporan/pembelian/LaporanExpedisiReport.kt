/*
 * Builds three expedition-cost reports from purchase notes: a list per note, a summary per
 * expedition, and the outstanding expedition debt up to a date. Each generator waits on the
 * suspend data source with runBlocking. It then loads the expedition master keyed by id, which
 * supplies names, NPWP and address. Each returns a ListReportData made of headers, string rows and
 * a totals footer. PPh 23 comes from expedition payments in the period, summed per note number and
 * matched to notes by noTrx.
 */
package snr.keikopos.feature.laporan.pembelian

import kotlinx.coroutines.runBlocking
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.shared.expedisi.adalahBayarCashExpedisi
import snr.keikopos.shared.expedisi.labelTipeBiayaPerolehan
import snr.keikopos.shared.laporan.SumberDataLaporan
import snr.keikopos.shared.pajak.npwpBersih
import snr.keikopos.shared.repository.RepositorySwitcher

/* Laporan-laporan seputar jasa EXPEDISI yang menumpang di nota pembelian. */

/** Bulatkan ke 2 desimal. */
private fun Double.putaranDua() = Math.rint(this * 100.0) / 100.0

/** Master expedisi per id; kosong kalau gagal dimuat. */
private fun masterExpedisi(switcher: RepositorySwitcher): Map<String, ExpedisiEntity> =
    runCatching {
        // Any failure while loading is printed and turns into an empty map. The reports still
        // build, with names falling back to the supplier name or the id.
        runBlocking { switcher.expedisiRepository.getAllList() }
    }.onFailure { e ->
        println("[LaporanExpedisi] gagal memuat master expedisi: ${e.message}")
    }.getOrDefault(emptyList()).associateBy { it.id }

/**
 * If the expedition id is not in the master, the supplier name is used instead, and "-" if that is
 * blank too.
 */
private fun namaExpedisi(h: BeliHeadEntity, master: Map<String, ExpedisiEntity>) =
    master[h.expedisiId]?.nama
        ?: h.namaSupplier.orEmpty().ifBlank { "-" }

/** Rekap PPh 23 per nota dari alokasinya di bayar expedisi. */
private suspend fun pphPerNota(
    sumber: SumberDataLaporan, dari: String, sampai: String
): Map<String, Double> =
    sumber.bayarExpedisiPeriode(dari, sampai)
        .filter { !it.noTrx.isNullOrBlank() && it.pph23 > 0.001 }
        .groupBy { it.noTrx.orEmpty() }
        .mapValues { (_, list) -> list.sumOf { it.pph23 } }

/** Tiap nota pembelian yang membebankan ongkir, dengan nama & NPWP
 *  expedisi, cara bayar dan PPh 23-nya. */
fun generateBiayaExpedisiPerNota(
    dari: String, sampai: String, sumber: SumberDataLaporan,
    switcher: RepositorySwitcher, fmt: (Double) -> String
): ListReportData {
    // Only notes whose acquisition cost is above 0.001 are kept, with null counted as zero. Notes
    // are ordered by their date string.
    val heads = runBlocking { sumber.beliHeads(dari, sampai) }
        .filter { (it.biayaPerolehan ?: 0.0) > 0.001 }
        .sortedBy { it.tanggal.orEmpty() }
    // Notes with no PPh 23 entry in this map show "-" in the PPh column, not zero.
    val pphMap = runBlocking { pphPerNota(sumber, dari, sampai) }
    val master = masterExpedisi(switcher)
    val rows = heads.map { h ->
        listOf(
            (h.tanggal ?: "").take(10),
            h.noTrx,
            h.namaSupplier.orEmpty().ifBlank { "-" },
            namaExpedisi(h, master),
            master[h.expedisiId]?.npwp.npwpBersih(),
            fmt(h.biayaPerolehan ?: 0.0),
            h.tipeBiayaPerolehan.labelTipeBiayaPerolehan(),
            pphMap[h.noTrx]?.let { fmt(it) } ?: "-"
        )
    }
    // The footer totals are summed over the same filtered notes as the rows.
    val ongkir = heads.sumOf { it.biayaPerolehan ?: 0.0 }
    val pph = heads.sumOf { pphMap[it.noTrx.orEmpty()] ?: 0.0 }
    return ListReportData(
        title = "BIAYA EXPEDISI (PER NOTA)",
        subtitle = "Periode: $dari s/d $sampai",
        headers = listOf("Tanggal", "No. Nota", "Supplier", "Expedisi", "NPWP",
            "Ongkir", "Cara Bayar", "PPh 23"),
        rows = rows,
        footers = listOf("TOTAL", "", "", "", "", fmt(ongkir), "", fmt(pph))
    )
}

/** Rekap ongkir per expedisi: jumlah nota, total ongkir dan total PPh 23. */
fun generateBiayaExpedisiPerEkspedisi(
    dari: String, sampai: String, sumber: SumberDataLaporan,
    switcher: RepositorySwitcher, fmt: (Double) -> String
): ListReportData {
    val heads = runBlocking { sumber.beliHeads(dari, sampai) }
        .filter { (it.biayaPerolehan ?: 0.0) > 0.001 }
    val pphMap = runBlocking { pphPerNota(sumber, dari, sampai) }
    val master = masterExpedisi(switcher)
    // Notes are grouped by display name, not by id. Ids that resolve to the same name therefore
    // share one row, and that row takes its NPWP from the first note in the group.
    val rows = heads.groupBy { namaExpedisi(it, master) }
        .map { (nama, list) ->
            val h = list.first()
            listOf(nama,
                master[h.expedisiId]?.npwp.npwpBersih(),
                list.size.toString(),
                fmt(list.sumOf { it.biayaPerolehan ?: 0.0 }),
                fmt(list.sumOf { pphMap[it.noTrx.orEmpty()] ?: 0.0 }))
        }
        .sortedByDescending { it[3].replace(".", "").replace(",", "").toDoubleOrNull() ?: 0.0 }
    return ListReportData(
        title = "BIAYA EXPEDISI PER EXPEDISI",
        subtitle = "Periode: $dari s/d $sampai",
        headers = listOf("Expedisi", "NPWP", "Jumlah Nota", "Ongkir", "PPh 23"),
        rows = rows,
        footers = listOf("TOTAL", "", heads.size.toString(),
            fmt(heads.sumOf { it.biayaPerolehan ?: 0.0 }),
            fmt(heads.sumOf { pphMap[it.noTrx.orEmpty()] ?: 0.0 }))
    )
}

/** Hutang expedisi per kode:
 *  sisa = Σ nota hutang expedisi − Σ bayar (selain bayar cash) hingga tanggal ini;
 *  yang sudah lunas tidak ditampilkan. */
fun generateDaftarHutangExpedisi(
    sampai: String, sumber: SumberDataLaporan,
    switcher: RepositorySwitcher, fmt: (Double) -> String
): ListReportData {
    // Only notes of type HUTANG_EXPEDISI (matched ignoring case) that have a non-blank expedition
    // id count as billed debt.
    val beli = runBlocking { sumber.beliHutangExpedisi(sampai) }
        .filter {
            it.tipeBiayaPerolehan.equals("HUTANG_EXPEDISI", ignoreCase = true) &&
                !it.expedisiId.isNullOrBlank()
        }
    // Cash expedition payments are dropped here, so they do not reduce the debt.
    val bayar = runBlocking { sumber.bayarHutangExpedisi(sampai) }
        .filterNot { it.noTrx.adalahBayarCashExpedisi() }
    val master = masterExpedisi(switcher)

    // The debt amount uses biayaPerolehanHutang when present, and biayaPerolehan otherwise.
    val tagihan = beli.groupBy { it.expedisiId.orEmpty() }
        .mapValues { (_, list) ->
            list.sumOf { it.biayaPerolehanHutang ?: it.biayaPerolehan ?: 0.0 }
        }
    val dibayar = bayar.groupBy { it.expedisiId }
        .mapValues { (_, list) -> list.sumOf { it.jumlah } }

    var totTagihan = 0.0; var totBayar = 0.0; var totSisa = 0.0
    val rows = mutableListOf<List<String>>()
    (tagihan.keys + dibayar.keys).sorted().forEach { id ->
        val t = tagihan[id] ?: 0.0
        val b = dibayar[id] ?: 0.0
        // The remainder is rounded to 2 decimals. For example, 150000 − 149999.99 gives 0.01.
        val sisa = (t - b).putaranDua()
        // Settled or overpaid ids (sisa ≤ 0.01) are skipped. The totals add up only the rows that
        // are shown.
        if (sisa <= 0.01) return@forEach
        val m = master[id]
        totTagihan += t; totBayar += b; totSisa += sisa
        rows += listOf(
            id,
            m?.nama?.ifBlank { id } ?: id,
            m?.alamat.orEmpty(),
            fmt(t), fmt(b), fmt(sisa)
        )
    }
    // The subtitle shows the cut-off date, because this report is a position as of that date
    // rather than a period.
    return ListReportData(
        title = "DAFTAR HUTANG EXPEDISI",
        subtitle = "Posisi per: $sampai",
        headers = listOf("Kode", "Expedisi", "Alamat", "Tagihan", "Dibayar", "Sisa"),
        rows = rows,
        footers = listOf("TOTAL", "", "", fmt(totTagihan), fmt(totBayar), fmt(totSisa))
    )
}
