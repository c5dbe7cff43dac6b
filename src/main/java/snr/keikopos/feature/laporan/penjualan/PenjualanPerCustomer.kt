/*
 * Groups one date range of sales notes by customer, with one row per note. Each row also carries
 * its six raw amounts, which are summed into the group subtotal and feed running netto and
 * remaining-balance totals for the footer. The `paper` extension maps the landscape flag to a
 * Legal page name.
 */
package snr.keikopos.feature.laporan.penjualan

import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ReportGroup

/** Kertas laporan seperti yang dipakai pembangun HTML: Legal, tegak atau mendatar. */
val ListReportData.paper: String get() = if (landscape) "Legal landscape" else "Legal portrait"

/**
 * Laporan penjualan per customer: satu grup per customer (nota tanpa customer dikumpulkan di
 * "UMUM"), satu baris per nota pada rentang [tanggalMulai]..[tanggalAkhir] ("yyyy-MM-dd"); nota
 * terhapus tidak ikut. [details] berkunci noTrx nota. Total = nilai barang sebelum diskon, Diskon =
 * diskon baris + diskon akhir, Netto = total nota.
 */
fun generatePenjualanPerCustomer(
    tanggalMulai: String,
    tanggalAkhir: String,
    namaToko: String,
    alamat: String,
    telp: String,
    heads: List<JualHeadEntity>,
    details: Map<String, List<JualDetailEntity>>,
    format: (Double) -> String,
): ListReportData {
    val headers = listOf("No", "Tanggal", "No. Nota", "Item", "Qty", "Total", "Diskon", "Charge", "Netto", "Bayar", "Sisa")
    // Both bounds are inclusive and compared as strings, so they must share the "yyyy-MM-dd" form
    // of `tanggal.take(10)`.
    val nota = heads.filter { it.isDeleted == 0 && it.tanggal.take(10) in tanggalMulai..tanggalAkhir }
    // `false` sorts before `true`, so named customers come first and the empty code comes last.
    // Codes are then ordered by the name on their first note, then by code. Each comparison scans
    // `nota` for that name.
    val perCustomer = nota.groupBy { it.customer.orEmpty() }
        .toSortedMap(compareBy<String> { it.isEmpty() }.thenBy { k -> nota.first { it.customer.orEmpty() == k }.namaCustomer.orEmpty() }.thenBy { it })

    // These accumulate across groups while `map` runs, for the footer.
    var semuaNetto = 0.0
    var semuaSisa = 0.0
    val groups = perCustomer.map { (kode, daftar) ->
        val baris = daftar.sortedBy { it.tanggal }.mapIndexed { i, h ->
            val d = details[h.noTrx].orEmpty()
            // Gross value comes from detail subtotals; a note with no details gives 0.
            val bruto = d.sumOf { it.subTotal ?: 0.0 }
            val diskon = d.sumOf { it.subDiscount ?: 0.0 } + h.discAkhir
            listOf(
                (i + 1).toString(), h.tanggal.take(10), h.noTrx, d.size.toString(), format(d.sumOf { it.qty ?: 0.0 }),
                format(bruto), format(diskon), format(h.charge), format(h.total), format(h.bayar), format(h.sisa),
            ) to listOf(bruto, diskon, h.charge, h.total, h.bayar, h.sisa)
        }
        // Sums each of the six raw columns over the group; index 3 is netto and index 5 is the
        // remaining balance.
        val jumlah = (0 until 6).map { c -> baris.sumOf { it.second[c] } }
        semuaNetto += jumlah[3]
        semuaSisa += jumlah[5]
        // The name comes from the group's first note; blank becomes "UMUM".
        val nama = daftar.first().namaCustomer.orEmpty().ifBlank { "UMUM" }
        ReportGroup(
            headColumns = listOf("Customer", "Kode", "Nota"),
            headData = listOf("Customer: $nama", "Kode: ${kode.ifBlank { "-" }}", "Nota: ${daftar.size}"),
            detailHeaders = headers,
            detailRows = baris.map { it.first },
            subtotalRow = listOf("", "TOTAL", "", "", "") + jumlah.map(format),
        )
    }
    // Footer counts are customers and notes after filtering, with totals summed from the group
    // subtotals.
    return ListReportData(
        title = "LAPORAN PENJUALAN PER CUSTOMER",
        subtitle = "Periode $tanggalMulai s/d $tanggalAkhir",
        footers = listOf(
            "Customer: ${groups.size}",
            "Nota: ${nota.size}",
            "Total Netto: ${format(semuaNetto)}",
            "Total Sisa: ${format(semuaSisa)}",
        ),
        groups = groups,
        companyName = namaToko,
        companyAddress = alamat,
        companyPhone = telp,
        columnWidths = listOf("30px", "80px", "110px", "40px", "60px", "100px", "90px", "80px", "100px", "100px", "100px"),
        landscape = true,
    )
}
