/*
 * Renders active products as HTML tables, grouped first by product type and then by jenis code,
 * and hands the result to buildReportHtml. Each group gets a bold heading and a table whose
 * columns depend on the perhitungan and showNilai flags. The markup is built by string
 * concatenation and then wrapped with the title and company details.
 */
package snr.keikopos.feature.laporan.html_builder

import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.models.v_BarangModel

fun buildStockHtml(
    title: String, subtitle: String,
    items: List<v_BarangModel>,
    showNilai: Boolean = false,
    jenisNamaMap: Map<String, String> = emptyMap(),
    perhitungan: Boolean = false,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = ""
): String {
    // Holds only the grouped tables; the page frame comes from buildReportHtml at the end.
    var html = ""
    // Only status 1 products are listed; any other status, including null, is skipped.
    val aktif = items.filter { it.status == 1 }
    // Grouped by product type, then by jenis code
    val grouped = aktif.groupBy { it.tipeProduk ?: "PERSEDIAAN" }
        .mapValues { (_, prods) -> prods.groupBy { it.jenis ?: "" } }

    // groupBy keeps first-seen order, so types and codes appear in the order their first active
    // product occurs; a null tipeProduk falls under PERSEDIAAN and a null jenis under the empty
    // code.
    for ((tipe, jenisMap) in grouped) {
        // Known codes get a spaced label, e.g. BAHAN_BAKU prints as BAHAN BAKU; unknown codes
        // print unchanged.
        val tipeLabel = mapOf("BAHAN_BAKU" to "BAHAN BAKU", "BARANG_JADI" to "BARANG JADI", "PERSEDIAAN" to "PERSEDIAAN")[tipe] ?: tipe
        html += "<div style=\"margin-top:6px;font-weight:bold;font-size:10pt;color:#1a237e;\">TIPE PRODUK : ${escHtml(tipeLabel)}</div>"
        for ((kode, prods) in jenisMap) {
            if (prods.isEmpty()) continue
            // A code missing from jenisNamaMap prints with nothing after the dash, e.g. "JENIS :
            // A1 - ".
            val jenisNama = jenisNamaMap[kode] ?: ""
            html += "<div style=\"margin:2px 0 2px 0px;font-weight:bold;font-size:10pt;color:#1a237e;\">JENIS : ${escHtml(kode)} - ${escHtml(jenisNama)}</div>"
            html += "<table><thead><tr>"
            html += "<th style=\"width:10%\">Kode</th>"
            // In count mode HPP and Nilai are dropped even if showNilai is set, and Stok Fisik and
            // Selisih are added.
            if (perhitungan) {
                html += "<th style=\"width:40%\">Nama</th>"
                html += "<th style=\"width:7%\">Sat</th>"
                html += "<th style=\"width:12%\" class=\"right\">Harga</th>"
                html += "<th style=\"width:10%\" class=\"right\">Stok</th>"
                html += "<th style=\"width:15%\">Stok Fisik</th>"
                html += "<th style=\"width:6%\">Selisih</th>"
            } else {
                html += "<th style=\"width:40%\">Nama</th>"
                html += "<th style=\"width:7%\">Sat</th>"
                html += "<th style=\"width:10%\" class=\"right\">HPP</th>"
                html += "<th style=\"width:10%\" class=\"right\">Harga</th>"
                html += "<th style=\"width:8%\" class=\"right\">Stok</th>"
                // Header and cell share the showNilai test so column counts stay aligned.
                if (showNilai) html += "<th style=\"width:15%\" class=\"right\">Nilai</th>"
            }
            html += "</tr></thead><tbody>"
            for (prod in prods) {
                // Nulls count as zero, e.g. hpp 2500 and stok 4 give 10000.
                val nilai = (prod.hpp ?: 0.0) * (prod.stok ?: 0.0)
                html += "<tr>"
                html += "<td>${escHtml(prod.kode)}</td>"
                html += "<td>${escHtml(prod.nama ?: "")}</td>"
                html += "<td>${escHtml(prod.satuan ?: "")}</td>"
                if (perhitungan) {
                    html += "<td class=\"right\">${formatReportNumber(prod.harga ?: 0.0)}</td>"
                    html += "<td class=\"right\">${formatReportNumber(prod.stok ?: 0.0)}</td>"
                    // Stok Fisik and Selisih stay empty in every row.
                    html += "<td></td>"
                    html += "<td></td>"
                } else {
                    html += "<td class=\"right\">${formatReportNumber(prod.hpp ?: 0.0)}</td>"
                    html += "<td class=\"right\">${formatReportNumber(prod.harga ?: 0.0)}</td>"
                    html += "<td class=\"right\">${formatReportNumber(prod.stok ?: 0.0)}</td>"
                    if (showNilai) html += "<td class=\"right\">${formatReportNumber(nilai)}</td>"
                }
                html += "</tr>"
            }
            html += "</tbody></table>"
        }
    }
    return buildReportHtml(title, subtitle, html, companyName, companyAddress, companyPhone, true)
}
