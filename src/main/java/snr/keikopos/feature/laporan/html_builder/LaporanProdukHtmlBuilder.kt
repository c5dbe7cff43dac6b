/*
 * Renders a landscape HTML price list of active products, grouped by product type and then by
 * jenis code, with one table for each jenis. Each product row shows its base price plus Grosir and
 * Grosir Spesial prices looked up in the database for that product. Each multi-price entry becomes
 * a sub-row whose wholesale columns take the lowest of the entry total and the master prices
 * scaled by the entry quantity. The table markup is then wrapped by buildReportHtml.
 */
package snr.keikopos.feature.laporan.html_builder

import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.feature.laporan.generator.LaporanProdukReport
import snr.keikopos.feature.laporan.generator.formatReportNumber

/**
 * Rows whose status is anything but 1, including null, are dropped. A null tipeProduk falls into
 * PERSEDIAAN and a null jenis into the empty-string group.
 */
fun buildLaporanProdukHtml(
    data: List<LaporanProdukReport>,
    jenisNamaMap: Map<String, String> = emptyMap(),
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = ""
): String {
    // Filter only active products
    val activeProducts = data.filter { it.produk.status == 1 }

    // Group by tipe → jenis
    val grouped = activeProducts.groupBy { it.produk.tipeProduk ?: "PERSEDIAAN" }
        .mapValues { (_, rows) ->
            rows.groupBy { it.produk.jenis ?: "" }
        }

    val tableContent = buildString {
        // groupBy keeps first-seen order, so sections follow the order of the input list. Unknown
        // type codes print as they are.
        grouped.forEach { (tipeProduk, jenisMap) ->
            val tipeLabel = when (tipeProduk) {
                "BAHAN_BAKU" -> "BAHAN BAKU"
                "BARANG_SETENGAH_JADI" -> "BARANG SETENGAH JADI"
                "BARANG_JADI" -> "BARANG JADI"
                "PERSEDIAAN" -> "PERSEDIAAN"
                else -> tipeProduk
            }
            append("""<div style="margin-top:6px;font-weight:bold;font-size:10pt;color:#1a237e;">""")
            append("TIPE PRODUK : ${tipeLabel.escHtml()}")
            append("</div>")

            jenisMap.forEach { (jenisKode, items) ->
                if (items.isEmpty()) return@forEach
                // A jenis code missing from jenisNamaMap leaves the name part of the header blank,
                // but the row count still shows.
                val jenisNama = jenisNamaMap[jenisKode] ?: ""
                append("""<div style="margin:2px 0 2px 0px;font-weight:bold;font-size:10pt;color:#1a237e;">""")
                append("JENIS : ${jenisKode.escHtml()} - ${jenisNama.escHtml()} (${items.size})")
                append("</div>")

                // Each jenis gets its own table with a six-column header whose widths add up to
                // 100%.
                append("<table><thead><tr>")
                append("<th style=\"width:10%\">Kode</th>")
                append("<th style=\"width:40%\">Nama</th>")
                append("<th style=\"width:8%\">Sat</th>")
                append("<th style=\"width:14%\" class=\"right\">Harga</th>")
                append("<th style=\"width:14%\" class=\"right\">H.Grosir</th>")
                append("<th style=\"width:14%\" class=\"right\">H.Special</th>")
                append("</tr></thead><tbody>")

                items.forEach { rowData ->
                    append("<tr>")
                    append("<td>${rowData.produk.kode.escHtml()}</td>")
                    append("<td>${(rowData.produk.nama ?: "").escHtml()}</td>")
                    append("<td>${(rowData.produk.satuan ?: "").escHtml()}</td>")
                    append("<td class=\"right\">${formatReportNumber(rowData.produk.harga ?: 0.0)}</td>")

                    // Get Grosir and Grosir Spesial prices per customer type
                    // produkKode = barang.kode
                    val barangHargaCustomers = try {
                        // Runs one blocking query for each product row on the calling thread. Any
                        // exception yields an empty list, so both wholesale columns show 0.
                        val db = DatabaseHelper.getDatabase()
                        runBlocking {
                            db.barangHargaCustomerDao().selectByBarang(rowData.produk.kode)
                        }
                    } catch (e: Exception) {
                        emptyList<BarangHargaCustomerEntity>()
                    }

                    // customerTypeId = "Grosir" or "Grosir Spesial"
                    val hargaGrosir = barangHargaCustomers.find { it.customerTypeId == "Grosir" }?.harga ?: 0.0
                    val hargaGrosirSpesial = barangHargaCustomers.find { it.customerTypeId == "Grosir Spesial" }?.harga ?: 0.0

                    append("<td class=\"right\">${formatReportNumber(hargaGrosir)}</td>")
                    append("<td class=\"right\">${formatReportNumber(hargaGrosirSpesial)}</td>")
                    append("</tr>")

                    // Sub rows for multi prices
                    rowData.multiPrices.forEach { hp ->
                        val qty = hp.qty ?: 0.0
                        val hppSatuanGabung = qty * (rowData.produk.hpp ?: 0.0)
                        // Harga = qty × harga per satuan
                        val hargaSatuanTotal = qty * (hp.harga ?: 0.0)
                        // kalau ada harganya, qty_satuan_gabung × harga dari master
                        val hargaGrosirDariMaster = if (hargaGrosir > 0) hargaGrosir * qty else Double.MAX_VALUE
                        // In that example, H.Grosir is min(12000, 10800) = 10800 and H.Special is
                        // min(12000, 10800, 10200) = 10200. With no master prices, both show
                        // 12000.
                        val hargaSpecialDariMaster = if (hargaGrosirSpesial > 0) hargaGrosirSpesial * qty else Double.MAX_VALUE

                        // H.Grosir = MIN(qty × harga_satuan, qty × harga_grosir_master)
                        val hargaGrosirSatuan = listOfNotNull(hargaSatuanTotal, hargaGrosirDariMaster.takeIf { it < Double.MAX_VALUE })
                            .minOrNull() ?: hargaSatuanTotal
                        // H.Special = MIN(qty × harga_satuan, qty × harga_grosir_master, qty × harga_special_master)
                        val hargaSpecialSatuan = listOfNotNull(
                            hargaSatuanTotal,
                            hargaGrosirDariMaster.takeIf { it < Double.MAX_VALUE },
                            hargaSpecialDariMaster.takeIf { it < Double.MAX_VALUE }
                        ).minOrNull() ?: 0.0

                        // The unit column shows the entry's satuan followed by its formatted
                        // quantity in parentheses.
                        val satuanDisplay = "${(hp.satuan ?: "").escHtml()}(${formatReportNumber(qty)})"

                        // Sub-rows put the barcode under Kode and leave Nama empty. Harga shows
                        // the per-unit hp.harga, while both wholesale columns show quantity-scaled
                        // totals.
                        append("<tr style=\"color:#1a237e;\">")
                        append("<td>${(hp.barcode ?: "").escHtml()}</td>")
                        append("<td></td>")
                        append("<td>${satuanDisplay}</td>")
                        append("<td class=\"right\">${formatReportNumber(hp.harga ?: 0.0)}</td>")
                        append("<td class=\"right\">${formatReportNumber(hargaGrosirSatuan)}</td>")
                        append("<td class=\"right\">${formatReportNumber(hargaSpecialSatuan)}</td>")
                        append("</tr>")
                    }
                }
                append("</tbody></table>")
            }
        }
    }

    // Wraps the tables with a print-time subtitle, the company details and landscape orientation.
    return buildReportHtml(
        title = "Daftar Produk",
        subtitle = "Dicetak: ${getCurrentDateTime()}",
        tableHtml = tableContent,
        companyName = companyName,
        companyAddress = companyAddress,
        companyPhone = companyPhone,
        landscape = true
    )
}

/**
 * Lets call sites write value.escHtml() by passing the receiver to the one-argument escHtml
 * function.
 */
private fun String.escHtml(): String = escHtml(this)
