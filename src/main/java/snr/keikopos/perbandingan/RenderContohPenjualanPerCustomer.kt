/*
 * Builds a small set of sample sales heads and detail lines, turns them into a per-customer sales
 * report for a date range, renders it as HTML and writes it to a file. The private head and detail
 * helpers fill each entity's fixed fields and derive the head totals. The details are keyed by the
 * same noTrx as their heads. main passes both to generatePenjualanPerCustomer, sets the company
 * identity afterwards with copy, renders the result with buildListReportHtml, and then prints the
 * report's layout and groups as a quick check.
 */
package snr.keikopos.perbandingan

import java.io.File

import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.html_builder.buildListReportHtml
import snr.keikopos.feature.laporan.penjualan.generatePenjualanPerCustomer
import snr.keikopos.feature.laporan.penjualan.paper

/**
 * The head's id reuses noTrx, the key its detail lines carry. [total] is the value before
 * discounts; the head stores it less the line discounts as subTotal and the net as total.
 */
private fun head(
    noTrx: String,
    namaCustomer: String,
    customer: String,
    tanggal: String,
    total: Double,
    discount: Double = 0.0,
    discAkhir: Double = 0.0,
    charge: Double = 0.0,
    bayar: Double,
    sisa: Double,
) = JualHeadEntity(
    id = noTrx, noTrx = noTrx, tanggal = tanggal, jTempo = null,
    customer = customer, namaCustomer = namaCustomer,
    subTotal = total - discount, discAkhir = discAkhir, total = total - discount - discAkhir + charge, charge = charge,
    bayar = bayar, sisa = sisa, userId = "AD-01",
)

/**
 * The detail's id gets an "-idx" suffix to stay unique per line, while noTrx keeps the bare
 * transaction number shared with its head.
 */
private fun detail(
    noTrx: String,
    idx: Int,
    tanggal: String,
    kode: String,
    nama: String,
    harga: Double,
    discount: Double,
    qty: Double,
    satuan: String,
    subTotal: Double,
    subDiscount: Double,
    lokasi: String,
) = JualDetailEntity(
    id = "$noTrx-$idx", noTrx = noTrx, no = idx, waktu = tanggal,
    jenis = "1", kodeBarang = kode, namaBarang = nama, hpp = 0.0,
    harga = harga, discount = discount, qty = qty, satuan = satuan,
    subTotal = subTotal, subDiscount = subDiscount, bkp = 0,
    baseSatuan = satuan, konversi = 1.0, lokasi = lokasi,
)

fun main(args: Array<String>) {
    // The output path is the first program argument if one is given; otherwise a path relative to
    // the working directory is used.
    val keluaran = File(args.getOrNull(0) ?: "build/contoh-penjualan-per-customer.html")

    // Head totals follow the head helper: FJ-2607002 gives 4,400,000 − 400,000 + 50,000 =
    // 4,050,000, which equals its bayar, so sisa is 0. FJ-2608004 splits 3,300,000 into 2,000,000
    // paid and 1,300,000 left. The last head has empty customer fields.
    val heads = listOf(
        head("FJ-2607001", "TOKO MAKMUR", "C001", "2026-07-03 00:00:00", 1_250_000.0, bayar = 0.0, sisa = 1_250_000.0),
        head("FJ-2607002", "TOKO MAKMUR", "C001", "2026-07-18 00:00:00", 4_400_000.0, discAkhir = 400_000.0, charge = 50_000.0, bayar = 4_050_000.0, sisa = 0.0),
        head("FJ-2608003", "HOTEL SEGARA", "C002", "2026-08-05 00:00:00", 7_500_000.0, discount = 750_000.0, bayar = 6_750_000.0, sisa = 0.0),
        head("FJ-2608004", "HOTEL SEGARA", "C002", "2026-08-21 00:00:00", 3_300_000.0, bayar = 2_000_000.0, sisa = 1_300_000.0),
        head("FJ-2608010", "", "", "2026-08-28 00:00:00", 180_000.0, bayar = 180_000.0, sisa = 0.0),   // tanpa customer
    )

    // Each line's subTotal is harga × qty and its subDiscount is discount × qty, e.g. 250,000 × 20
    // = 5,000,000 and 25,000 × 20 = 500,000. FJ-2608003's two subDiscounts add up to the head's
    // 750,000 discount. FJ-2608004's 25.5-yard line (3,060,000) plus 240,000 matches its head
    // total of 3,300,000.
    val details = mapOf(
        "FJ-2607001" to listOf(
            detail("FJ-2607001", 1, "2026-07-03 09:15:00", "BRG-001", "Kertas A4 80gr (rim)", 55_000.0, 0.0, 10.0, "Rim", 550_000.0, 0.0, "GD"),
            detail("FJ-2607001", 2, "2026-07-03 09:15:00", "BRG-014", "Tinta Printer Hitam", 140_000.0, 0.0, 5.0, "Pcs", 700_000.0, 0.0, "GD"),
        ),
        "FJ-2607002" to listOf(
            detail("FJ-2607002", 1, "2026-07-18 10:02:00", "BRG-220", "Mesin Fotokopi MX-201", 4_400_000.0, 0.0, 1.0, "Unit", 4_400_000.0, 0.0, "TK"),
        ),
        "FJ-2608003" to listOf(
            detail("FJ-2608003", 1, "2026-08-05 14:30:00", "BRG-101", "Handuk Mandi Premium", 250_000.0, 25_000.0, 20.0, "Pcs", 5_000_000.0, 500_000.0, "GD"),
            detail("FJ-2608003", 2, "2026-08-05 14:30:00", "BRG-102", "Seprai King 200x200", 500_000.0, 50_000.0, 5.0, "Pcs", 2_500_000.0, 250_000.0, "GD"),
        ),
        "FJ-2608004" to listOf(
            detail("FJ-2608004", 1, "2026-08-21 11:45:00", "KAIN-07", "Kain Batik Tulis", 120_000.0, 0.0, 25.5, "Yard", 3_060_000.0, 0.0, "TK"),
            detail("FJ-2608004", 2, "2026-08-21 11:45:00", "KAIN-09", "Kain Katun Polos", 80_000.0, 0.0, 3.0, "Yard", 240_000.0, 0.0, "TK"),
        ),
        "FJ-2608010" to listOf(
            detail("FJ-2608010", 1, "2026-08-28 16:20:00", "BRG-330", "Pulpen Gel Hitam", 9_000.0, 0.0, 20.0, "Pcs", 180_000.0, 0.0, "TK"),
        ),
    )

    // formatReportNumber is passed positionally, as a function reference, after the named
    // arguments.
    val report = generatePenjualanPerCustomer(
        tanggalMulai = "2026-07-01", tanggalAkhir = "2026-08-31",
        namaToko = "", alamat = "", telp = "",   // dikosongkan; identitas toko diisi lewat copy di bawah
        heads = heads, details = details,
        ::formatReportNumber,
    )

    // copy changes only the three company fields, so the summary printed below from report matches
    // what is rendered from dengan.
    val dengan = report.copy(
        companyName = "TOKO CONTOH SEJAHTERA",
        companyAddress = "Jl. Melati No. 12, Denpasar, Bali",
        companyPhone = "0361-234567",
    )
    val html = buildListReportHtml(dengan)

    // Creates any missing parent directories first; for a bare file name parentFile is null and
    // this step is skipped.
    keluaran.parentFile?.mkdirs()
    keluaran.writeText(html)

    println("kertas     : ${report.paper}")
    println("landscape  : ${report.landscape}")
    // The first group's headers stand for all groups (null with no groups); the widths are the report's.
    println("kolom      : ${report.groups.firstOrNull()?.detailHeaders?.size} -> ${report.groups.firstOrNull()?.detailHeaders?.joinToString(", ")}")
    // columnWidths is nullable; when it is null, this prints the text null.
    println("lebar      : ${report.columnWidths?.joinToString(", ")}")
    println("grup       : ${report.groups.size} pelanggan")
    // Each group prints headData[0] as its label and joins the remaining head cells with |; a
    // group with empty headData would throw here.
    report.groups.forEach { g ->
        println("  - ${g.headData[0]}: ${g.detailRows.size} baris, head=${g.headData.drop(1).joinToString(" | ")}")
    }
    println("footer     : ${report.footers.joinToString(" | ")}")
    println("ditulis    : ${keluaran.absolutePath} (${html.length} byte)")
}
