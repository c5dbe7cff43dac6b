/*
 * Turns report data into an HTML table fragment and hands it to buildReportHtml along with the
 * title, subtitle and company details. buildListReportHtml renders one of two layouts. When groups
 * exist, it draws one block per group: head rows, a detail table and an optional subtotal row.
 * Otherwise it draws one flat table with an optional footer row. buildMutasiStockDetailHtml draws
 * a fixed 15-column table under a two-row header in which three headings each span two columns.
 * The private helpers right-align numeric-looking cells with class "right" and pick widths either
 * from header names or from a supplied width list.
 */
package snr.keikopos.feature.laporan.html_builder

import snr.keikopos.feature.laporan.generator.ListReportData

// ── Builder untuk ListReportData ──────────────────────────────────────────

fun buildListReportHtml(data: ListReportData): String {
    // Groups take precedence: if even one group exists, data.headers, data.rows, data.columnWidths
    // and data.footers are never read.
    val tableHtml = buildString {
        if (data.groups.isNotEmpty()) {
            for (group in data.groups) {
                append("""<div style="margin-top:8px;">""")

                // Head data — selalu horizontal table berbentuk baris-baris
                // (beberapa baris jika ada "|" sebagai pemisah)
                if (group.headData.isNotEmpty()) {
                    // Pisah per baris berdasarkan marker "|"
                    val headRows = mutableListOf<MutableList<String>>(mutableListOf())
                    // For example, ["No.SPK: 12", "Status: Baru", "|", "Tgl: 1"] yields two head
                    // rows, [No.SPK, Status] and [Tgl]. A leading, trailing or doubled "|" leaves
                    // an empty row, which the check below skips.
                    for (item in group.headData) {
                        if (item == "|") {
                            headRows.add(mutableListOf())
                        } else {
                            headRows.last().add(item)
                        }
                    }
                    // Render setiap baris sebagai <table> tersendiri
                    for (hr in headRows) {
                        if (hr.isNotEmpty()) {
                            append("""<table style="width:100%;border-collapse:collapse;margin-bottom:1px;border:1px solid #e0e0e0;"><tr>""")
                            for (item in hr) {
                                // With limit = 2, only the first ": " splits the item, so "A: b:
                                // c" gives label "A" and value "b: c". An item without ": "
                                // becomes one unlabelled cell.
                                val parts = item.split(": ", limit = 2)
                                if (parts.size == 2) {
                                    // Bold hanya untuk No.SPK dan Status
                                    val lbl      = escHtml(parts[0])
                                    // The label is always bold through <b>, so fw only changes the
                                    // weight of the value. It is bold just for the exact labels
                                    // No.SPK and Status, and the comparison is case-sensitive.
                                    val isBold   = lbl == "No.SPK" || lbl == "Status"
                                    val fw       = if (isBold) "bold" else "normal"
                                    append("""<td style="border:none;padding:1px 4px;font-size:8pt;color:#555;white-space:nowrap;font-weight:$fw;"><b>$lbl:</b> ${escHtml(parts[1])}</td>""")
                                } else {
                                    append("""<td style="border:none;padding:1px 4px;font-size:8pt;color:#555;">${escHtml(item)}</td>""")
                                }
                            }
                            append("</tr></table>")
                        }
                    }
                }

                // Detail table
                // table-layout:fixed agar lebar kolom dipatuhi
                append("""<table style="table-layout:fixed;"><thead><tr>""")
                // An empty width adds no style attribute, so the browser sizes that column under
                // table-layout:fixed.
                group.detailHeaders.forEachIndexed { i, h ->
                    val w = colWidth(h)
                    val extra = if (w.isNotEmpty()) """ style="width:$w;max-width:$w;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;"""" else ""
                    append("<th$extra>${escHtml(h)}</th>")
                }
                append("</tr></thead><tbody>")
                for (det in group.detailRows) {
                    append("<tr>")
                    // Cells beyond the header count get no width and are typed only by their
                    // content. Code, numbering and name-like columns stay left-aligned even when
                    // the value parses as a number, so a code such as "00123" is not
                    // right-aligned.
                    det.forEachIndexed { ci, v ->
                        val isKodeCol = ci < group.detailHeaders.size &&
                            isKodeHeader(group.detailHeaders[ci])
                        val isNamaCol = ci < group.detailHeaders.size &&
                            (
                                group.detailHeaders[ci].lowercase().trim().contains("nama") ||
                                group.detailHeaders[ci].lowercase().trim() in listOf("produk", "keterangan")
                            )
                        val colType = when {
                            isKodeCol || isNamaCol -> "text"
                            // isNumber accepts dot-grouped, comma-decimal values, so "1.250,50"
                            // counts as numeric and is right-aligned.
                            isNumber(v)            -> "num"
                            else                   -> "text"
                        }
                        val w = if (ci < group.detailHeaders.size) colWidth(group.detailHeaders[ci]) else ""
                        val extra = if (w.isNotEmpty()) """ style="width:$w;max-width:$w;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;"""" else ""
                        append(when (colType) {
                            "num"  -> """<td class="right"$extra>${escHtml(v)}</td>"""
                            else   -> """<td$extra>${escHtml(v)}</td>"""
                        })
                    }
                    append("</tr>")
                }
                if (group.subtotalRow.isNotEmpty()) {
                    append("""<tr class="total-row">""")
                    group.subtotalRow.forEachIndexed { ci, v ->
                        val colType = when {
                            // The second cell of the subtotal row is always left-aligned whatever
                            // it holds. The other cells are right-aligned only if they look
                            // numeric, and no widths are applied in this row.
                            ci == 1      -> "text"
                            isNumber(v)  -> "num"
                            else         -> "text"
                        }
                        append(when (colType) {
                            "num"  -> """<td class="right">${escHtml(v)}</td>"""
                            else   -> "<td>${escHtml(v)}</td>"
                        })
                    }
                    append("</tr>")
                }
                append("</tbody></table></div>")
            }
        } else {
            // Flat table tanpa grup
            append("""<table style="table-layout:fixed;"><thead><tr>""")
            for ((hi, h) in data.headers.withIndex()) {
                // An entry in data.columnWidths wins over the width derived from the header name.
                // A width list shorter than the headers falls back column by column.
                val w = data.columnWidths?.getOrNull(hi) ?: colWidth(h)
                val extra = if (w.isNotEmpty()) """ style="width:$w;max-width:$w;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;"""" else ""
                append("<th$extra>${escHtml(h)}</th>")
            }
            append("</tr></thead><tbody>")
            for (row in data.rows) {
                append("<tr>")
                row.forEachIndexed { ci, v ->
                    val isKodeCol = ci < data.headers.size &&
                        isKodeHeader(data.headers[ci])
                    // This is the same name and keterangan rule as the grouped branch, so flat and
                    // grouped tables align the same columns to the left.
                    val isNamaCol = ci < data.headers.size && (
                        data.headers[ci].lowercase().trim().contains("nama") ||
                        data.headers[ci].lowercase().trim() in listOf("produk", "keterangan")
                    )
                    val colType = when {
                        isKodeCol || isNamaCol -> "text"
                        isNumber(v)            -> "num"
                        else                   -> "text"
                    }
                    val w = data.columnWidths?.getOrNull(ci) ?: if (ci < data.headers.size) colWidth(data.headers[ci]) else ""
                    val extra = if (w.isNotEmpty()) """ style="width:$w;max-width:$w;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;"""" else ""
                    append(when (colType) {
                        "num"  -> """<td class="right"$extra>${escHtml(v)}</td>"""
                        else   -> """<td$extra>${escHtml(v)}</td>"""
                    })
                }
                append("</tr>")
            }
            if (data.footers.isNotEmpty()) {
                append("""<tr class="total-row">""")
                data.footers.forEachIndexed { fi, f ->
                    // Align footer cells with their column:
                    // col = current position + (total headers minus total footers)
                    val col = fi + (if (data.headers.size > data.footers.size) data.headers.size - data.footers.size else 0)
                    val w = data.columnWidths?.getOrNull(col) ?: if (col < data.headers.size) colWidth(data.headers[col]) else ""
                    val extra = if (w.isNotEmpty()) """ style="width:$w;max-width:$w;"""" else ""
                    // Only a footer in column 0 is left-aligned; every other footer is
                    // right-aligned even if it is text. Footer widths omit the nowrap and ellipsis
                    // styles used in the body.
                    append(if (col == 0) "<td$extra>${escHtml(f)}</td>" else """<td class="right"$extra>${escHtml(f)}</td>""")
                }
                append("</tr>")
            }
            append("</tbody></table>")
        }
    }
    // data.landscape goes in the last argument, while the preceding true is a fixed value.
    return buildReportHtml(data.title, data.subtitle, tableHtml, data.companyName, data.companyAddress, data.companyPhone, true, data.landscape)
}

// ── Mutasi Stock Detail HTML Builder (grouped 2-row header) ────────────────

fun buildMutasiStockDetailHtml(
    title: String,
    subtitle: String,
    rows: List<List<String>>,
    columnWidths: List<String>,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = "",
    produksiLabel: String = "Produksi",
    bahanLabel: String = "Bahan",
    hasilLabel: String = "Hasil",
): String {
    val tableHtml = buildString {
        append("""<table style="table-layout:fixed;"><thead><tr>""")

        // Row 1: main columns — Kode, Nama, Varian, Satuan, Awal, Pembelian, Penjualan, Retur(grouped), Opname, Transfer(grouped), Produksi(grouped), Stock Akhir
        val mainHeaders = listOf(
            "Kode"         to 0,
            "Nama"         to 1,
            "Varian"       to 2,
            "Satuan"       to 3,
            "Awal"         to 4,
            "Pembelian"    to 5,
            "Penjualan"    to 6,
            "Retur"        to -1,
            "Opname"       to 9,
            "Transfer"     to -2,
            produksiLabel  to -3,
            "Stock Akhir"  to 14,
        )
        // Negative indices mark the grouped headings: -1, -2 and -3 stand for the column pairs
        // 7–8, 10–11 and 12–13. These get colspan=2 and a summed width. Single columns get
        // rowspan=2 so they cover both header rows. Labels here are written unescaped, including
        // produksiLabel.
        mainHeaders.forEach { (label, ci) ->
            val w = when (ci) {
                -1 -> colW2(columnWidths, 7, 8)
                -2 -> colW2(columnWidths, 10, 11)
                -3 -> colW2(columnWidths, 12, 13)
                else -> colW(columnWidths, ci)
            }
            val rowspan = if (ci >= 0) """ rowspan="2"""" else ""
            val colspan = if (ci < 0) """ colspan="2"""" else ""
            append("""<th$rowspan$colspan style="width:$w;max-width:$w;">$label</th>""")
        }
        append("</tr>")

        // Row 2: sub-headers — Jual, Beli, Masuk, Keluar, Bahan, Hasil
        append("<tr>")
        // These six sub-headers must follow the order of the spanned headings, filling columns 7,
        // 8, 10, 11, 12 and 13. Column 9 (Opname) is already covered by its rowspan.
        val subHeaders = listOf(
            "Jual"   to 7,
            "Beli"   to 8,
            "Masuk"  to 10,
            "Keluar" to 11,
            bahanLabel to 12,
            hasilLabel to 13,
        )
        subHeaders.forEach { (sub, ci) ->
            val w = colW(columnWidths, ci)
            append("""<th style="width:$w;max-width:$w;">$sub</th>""")
        }
        append("</tr></thead><tbody>")

        // Data rows
        for (row in rows) {
            append("<tr>")
            // Rows are not checked against the 15 header columns. Body widths come only from
            // columnWidths, without the 5% fallback the headers use, so a short width list can
            // leave body and header widths different.
            row.forEachIndexed { ci, v ->
                val w = columnWidths.getOrNull(ci) ?: ""
                val extra = if (w.isNotEmpty()) """ style="width:$w;max-width:$w;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;"""" else ""
                val isNum = v.replace(".", "").replace(",", ".").toDoubleOrNull() != null
                // The first four columns (Kode, Nama, Varian, Satuan) are always left-aligned.
                // Later columns are right-aligned only when they parse as numbers after the same
                // dot/comma normalisation that isNumber uses.
                val isText = ci <= 3
                val cls = if (isText || !isNum) "" else """ class="right""""
                append("""<td$cls$extra>${escHtml(v)}</td>""")
            }
            append("</tr>")
        }
        append("</tbody></table>")
    }
    // It passes true where buildListReportHtml passes data.landscape.
    return buildReportHtml(title, subtitle, tableHtml, companyName, companyAddress, companyPhone, true, true)
}

// ── Helpers ────────────────────────────────────────────────────────────────

private fun isNumber(v: String): Boolean {
    // Dots are dropped as thousands separators and the comma becomes the decimal point. For
    // example, "1.234,5" becomes "1234.5" and "12,5" becomes "12.5". An empty string does not
    // parse, so empty cells count as text.
    val clean = v.replace(".", "").replace(",", ".")
    return clean.toDoubleOrNull() != null
}

/**
 * Lebar kolom berdasarkan nama header; string kosong berarti lebar otomatis.
 */
private fun colWidth(header: String): String {
    val h = header.lowercase().trim()
    return when {
        // Checks run top to bottom and the first match wins. Any header containing "kode" gets
        // 90px before the other lists are consulted.
        h in listOf("kode", "kode barang", "kode bahan", "kodebarang", "kodebahan", "kode barang", "kode bahan") || h.contains("kode") -> "90px"
        h in listOf("#", "no", "no spk") -> "40px"
        h in listOf("sat", "satuan") -> "60px"
        // Matching is exact after lowercasing and trimming, so "Total Harga" matches none of these
        // lists and gets an automatic width.
        h in listOf("hpp", "harga", "h.grosir", "h.special", "qty", "disc", "stok", "nilai", "biaya") -> "80px"
        h in listOf("subtotal", "total", "jumlah") -> "90px"
        else -> "" // auto — biarkan tabel menentukan
    }
}

/** True jika header adalah kolom kode */
private fun isKodeHeader(header: String): Boolean {
    val h = header.lowercase().trim()
    // The numbering headers "#", "no" and "no spk" also count as code columns, which keeps row
    // numbers left-aligned in the detail tables.
    return h in listOf("kode", "kode barang", "kode bahan", "kodebarang", "kodebahan", "kode barang", "kode bahan", "#", "no", "no spk") || h.contains("kode")
}

/** Lebar kolom dari array columnWidths, fallback 5% */
private fun colW(columnWidths: List<String>, ci: Int): String =
    columnWidths.getOrNull(ci) ?: "5%"

/** Lebar gabungan 2 kolom (grouped header) */
private fun colW2(columnWidths: List<String>, ci1: Int, ci2: Int): String {
    // Only percentage widths can be summed. For example, "7%" and "8%" give "15.0%". A missing
    // entry, or one like "80px" that fails to parse, counts as 5.0.
    val w1 = columnWidths.getOrNull(ci1)?.replace("%", "")?.toDoubleOrNull() ?: 5.0
    val w2 = columnWidths.getOrNull(ci2)?.replace("%", "")?.toDoubleOrNull() ?: 5.0
    return "${w1 + w2}%"
}
