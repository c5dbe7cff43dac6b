/*
 * Produces four purchase reports that share one shape. Each loads note heads for the range,
 * applies an optional exact-match filter where empty means all, and then fetches details only for
 * the kept heads, matched back by `noTrx`. The per-note and head-detail reports build one group
 * per note, each subtotalled by its grand total. The supplier and item reports aggregate into flat
 * rows with footer totals taken from the same heads or details.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ReportGroup
import snr.keikopos.shared.laporan.SumberDataLaporan

/* Laporan pembelian: "By Nota", "By Supplier", "By Barang" dan "Head Detail". */

private val HEADER_DETAIL = listOf("Kode", "Nama Barang", "Qty", "Satuan", "Harga", "Diskon", "Subtotal")

/**
 * Only the date part of each bound is shown.
 */
private fun periode(dari: String, sampai: String) = "Periode: ${dari.take(10)} s/d ${sampai.take(10)}"

/**
 * A null or blank supplier name falls back to the supplier code.
 */
private fun namaSupplier(h: BeliHeadEntity) = h.namaSupplier.orEmpty().ifBlank { h.supplier }

/** Baris detail nota; harganya harga beli: HPP tersimpan tanpa bagian biaya perolehan (ongkir) per satuan. */
private fun barisDetail(d: BeliDetailEntity, fmt: (Double) -> String) = listOf(
    d.kodeBarang.orEmpty(), d.namaBarang.orEmpty(), fmt(d.qty ?: 0.0), d.satuan.orEmpty(),
    fmt((d.hpp ?: 0.0) - (d.biayaPerolehan ?: 0.0) / (d.qty?.takeIf { it > 0.0 } ?: 1.0)), fmt(d.subDiscount ?: 0.0), fmt(d.netto ?: 0.0),
)

/** Detail pembelian dikelompokkan per nota; [lokasi] kosong = semua lokasi. */
suspend fun generatePembelianByNota(
    dari: String, sampai: String, lokasi: String,
    sumber: SumberDataLaporan, fmt: (Double) -> String
): ListReportData {
    // Filtering comes before detail loading, so details are fetched only for notes in the chosen
    // location.
    val heads = loadBeliHeadsNota(sumber, dari, sampai)
        .filter { lokasi.isEmpty() || it.lokasi == lokasi }
        .sortedWith(NotaTanggalComparator())
    // A note with no details gets an empty group, and details whose `noTrx` matches no kept head
    // are not shown.
    val detailPerNota = loadBeliDetailsByNota(sumber, heads).groupBy { it.noTrx }
    // The subtotal is the note's `grandTotal`, not the sum of its rows, so the two can differ.
    val groups = heads.map { h ->
        ReportGroup(
            headColumns = listOf("No Nota", "Tanggal", "Supplier", "Lokasi"),
            headData = listOf("No Nota: ${h.noTrx}", "Tanggal: ${(h.tanggal ?: "").take(10)}",
                "Supplier: ${namaSupplier(h)}", "Lokasi: ${h.lokasi.orEmpty()}"),
            detailHeaders = HEADER_DETAIL,
            detailRows = (detailPerNota[h.noTrx] ?: emptyList()).map { barisDetail(it, fmt) },
            subtotalRow = listOf("TOTAL", "", "", "", "", "", fmt(h.grandTotal ?: 0.0)),
        )
    }
    // The footer counts and sums only the notes left after the location filter.
    return ListReportData(
        title = "PEMBELIAN PER NOTA",
        subtitle = periode(dari, sampai) + if (lokasi.isEmpty()) "" else " | Lokasi: $lokasi",
        groups = groups,
        footers = listOf("GRAND TOTAL (${heads.size} nota)", "", "", "", "", "", fmt(heads.sumOf { it.grandTotal ?: 0.0 })),
    )
}

/** Total pembelian per supplier, terbesar dulu; [supplier] kosong = semua supplier. */
suspend fun generatePembelianBySupplier(
    dari: String, sampai: String, supplier: String,
    sumber: SumberDataLaporan, fmt: (Double) -> String
): ListReportData {
    val heads = loadBeliHeadsSupplier(sumber, dari, sampai)
        .filter { supplier.isEmpty() || it.supplier == supplier }
        .sortedWith(SupplierTanggalComparator())
    // Kolom 2 berisi total mentah supaya SupplierTotalComparator bisa mengurutkannya.
    val rows = heads.groupBy { it.supplier }.map { (kode, list) ->
        listOf(kode, namaSupplier(list.first()), list.sumOf { it.grandTotal ?: 0.0 }.toString(),
            list.size.toString(), list.sumOf { it.sisa ?: 0.0 }.toString())
    }.sortedWith(SupplierTotalComparator())
    // Totals were kept as `Double.toString` text for sorting and are parsed back here for display.
    // The footer sums the heads directly.
    return ListReportData(
        title = "PEMBELIAN PER SUPPLIER",
        subtitle = periode(dari, sampai),
        headers = listOf("Kode", "Supplier", "Total", "Jml Nota", "Sisa Hutang"),
        rows = rows.map { r -> listOf(r[0], r[1], fmt(r[2].toDouble()), r[3], fmt(r[4].toDouble())) },
        footers = listOf("TOTAL", "", fmt(heads.sumOf { it.grandTotal ?: 0.0 }), heads.size.toString(),
            fmt(heads.sumOf { it.sisa ?: 0.0 })),
    )
}

/** Qty dan nilai pembelian per barang; [barang] kosong = semua barang. */
suspend fun generatePembelianByBarang(
    dari: String, sampai: String, barang: String,
    sumber: SumberDataLaporan, fmt: (Double) -> String
): ListReportData {
    // No supplier filter applies here; every note in the range is loaded.
    val heads = loadBeliHeadsNota(sumber, dari, sampai)
    // The item filter runs after loading, as an exact match on `kodeBarang`.
    val details = loadBeliDetailsByNota(sumber, heads)
        .filter { barang.isEmpty() || it.kodeBarang == barang }
    // A null code groups under "". The name and unit come from the first row of the group.
    val rows = details.groupBy { it.kodeBarang.orEmpty() }.map { (kode, list) ->
        val qty = list.sumOf { it.qty ?: 0.0 }
        // Average price is value divided by quantity, and 0 when quantity is 0. Example: rows of 2
        // × 20,000 and 3 × 36,000 give qty 5, value 56,000, average 11,200.
        val nilai = list.sumOf { it.netto ?: 0.0 }
        listOf(kode, list.first().namaBarang.orEmpty(), fmt(qty), list.first().satuan.orEmpty(),
            fmt(if (qty != 0.0) nilai / qty else 0.0), fmt(nilai))
    }.sortedBy { it[1] }
    return ListReportData(
        title = "PEMBELIAN PER BARANG",
        subtitle = periode(dari, sampai),
        headers = listOf("Kode", "Nama Barang", "Qty", "Satuan", "Harga Rata-rata", "Total"),
        rows = rows,
        footers = listOf("TOTAL", "", fmt(details.sumOf { it.qty ?: 0.0 }), "", "", fmt(details.sumOf { it.netto ?: 0.0 })),
    )
}

/** Nota pembelian lengkap (kepala, pembayaran, sisa) dengan barisnya; [supplier] kosong = semua. */
suspend fun generatePembelianHeadDetail(
    dari: String, sampai: String, supplier: String,
    sumber: SumberDataLaporan, fmt: (Double) -> String
): ListReportData {
    // The same flow as the per-note report, but filtered on the supplier code instead of location.
    val heads = loadBeliHeadsNota(sumber, dari, sampai)
        .filter { supplier.isEmpty() || it.supplier == supplier }
        .sortedWith(NotaTanggalComparator())
    val detailPerNota = loadBeliDetailsByNota(sumber, heads).groupBy { it.noTrx }
    val groups = heads.map { h ->
        ReportGroup(
            headData = listOf(
                "No Nota: ${h.noTrx}", "Tanggal: ${(h.tanggal ?: "").take(10)}", "Supplier: ${namaSupplier(h)}",
                "No DO: ${h.noDo.orEmpty()}", "|",
                "Total: ${fmt(h.total ?: 0.0)}", "Diskon: ${fmt(h.discAkhir ?: 0.0)}", "PPN: ${fmt(h.ppnAmount ?: 0.0)}",
                "Grand Total: ${fmt(h.grandTotal ?: 0.0)}", "Tunai: ${fmt(h.tunai ?: 0.0)}",
                "Non Tunai: ${fmt(h.nonTunai ?: 0.0)}", "Sisa: ${fmt(h.sisa ?: 0.0)}",
            ),
            detailHeaders = HEADER_DETAIL,
            detailRows = (detailPerNota[h.noTrx] ?: emptyList()).map { barisDetail(it, fmt) },
            subtotalRow = listOf("TOTAL", "", "", "", "", "", fmt(h.grandTotal ?: 0.0)),
        )
    }
    // Landscape, because the head block carries twelve entries.
    return ListReportData(
        title = "PEMBELIAN HEAD DETAIL",
        subtitle = periode(dari, sampai) + if (supplier.isEmpty()) "" else " | Supplier: $supplier",
        groups = groups,
        footers = listOf("GRAND TOTAL (${heads.size} nota)", "", "", "", "", "", fmt(heads.sumOf { it.grandTotal ?: 0.0 })),
        landscape = true,
    )
}
