/*
 * Turns balance sheet, profit and loss, movement and ledger data into ListReportData tables with a
 * title, a subtitle, header names, string rows and, except for the movement report, a footer row.
 * Each function builds its header list, then maps each item to a row of strings, formatting
 * amounts with nf and percentages with pctStr. Header, row and footer cells are positional, so all
 * three must add the same columns in the same order.
 */
package snr.keikopos.feature.laporan.akuntasi

import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.shared.repository.BukuBesarInfo
import snr.keikopos.shared.repository.BukuBesarItem
import snr.keikopos.shared.repository.LabaRugiData
import snr.keikopos.shared.repository.LabaRugiItem
import snr.keikopos.shared.repository.NeracaItem
import snr.keikopos.shared.repository.NeracaMutasiItem

/**
 * Converters that transform accounting data models into ListReportData.
 */
object AkuntansiExportConverter {

    fun neracaToReportData(
        items: List<NeracaItem>,
        tanggalLabel: String,
        showCompare: Boolean = false
    ): ListReportData {
        // With showCompare there are nine columns, otherwise six; the row and footer builders
        // below add their extra cells under the same flag.
        val columns = if (showCompare) {
            listOf("Kode", "Akun", "Category", "Group", "Header", "Saldo", "Prev", "Selisih", "%")
        } else {
            listOf("Kode", "Akun", "Category", "Group", "Header", "Saldo")
        }
        val rows = items.map { item ->
            buildList {
                add(item.kodeAkun)
                add(item.namaAkun)
                add(item.namaCategory)
                add(item.namaGroup)
                add(item.namaHeader)
                add(nf(item.saldo))
                if (showCompare) {
                    add(nf(item.saldoPrev))
                    add(nf(item.selisih))
                    add(pctStr(item.persentase))
                }
            }
        }
        // The sum covers every item whatever its category or group; an empty list gives 0.0.
        val total = items.sumOf { it.saldo }
        val totalRow = buildList {
            // The blank cells put TOTAL under Akun and the sum under Saldo.
            add(""); add("TOTAL"); add(""); add(""); add("")
            add(nf(total))
            if (showCompare) {
                add(nf(items.sumOf { it.saldoPrev }))
                // Only the previous-period sum is totalled; the Selisih and % footer cells stay
                // blank.
                add("")
                add("")
            }
        }
        return ListReportData(
            title = "NERACA",
            subtitle = tanggalLabel,
            headers = columns,
            rows = rows,
            footers = totalRow
        )
    }

    fun labaRugiToReportData(
        data: LabaRugiData,
        periodeLabel: String,
        showCompare: Boolean = false
    ): ListReportData {
        val columns = if (showCompare) {
            listOf("Kode", "Akun", "Category", "Jumlah", "Prev", "Selisih", "%")
        } else {
            listOf("Kode", "Akun", "Category", "Jumlah")
        }
        val rows = mutableListOf<List<String>>()

        // The local function appends to the shared rows list and reads showCompare from the
        // enclosing call. The Category cell is the label passed in, not a field of the item.
        fun addRows(items: List<LabaRugiItem>, category: String) {
            items.forEach { item ->
                rows.add(buildList {
                    add(item.kodeAkun)
                    add(item.namaAkun)
                    add(category)
                    add(nf(item.nominal))
                    if (showCompare) {
                        add(nf(item.nominalPrev))
                        add(nf(item.selisih))
                        add(pctStr(item.persentase))
                    }
                })
            }
        }
        // The call order sets the row order: revenue, then HPP, then costs.
        addRows(data.pendapatanItems, "PENDAPATAN")
        addRows(data.hppItems, "HPP")
        addRows(data.biayaItems, "BIAYA")

        val totalRow = buildList {
            // The footer figures come from data.labaBersih as given, not from summing the rows
            // above.
            add(""); add("LABA BERSIH"); add("")
            add(nf(data.labaBersih.current))
            if (showCompare) {
                add(nf(data.labaBersih.previous))
                add(nf(data.labaBersih.selisih))
                add(pctStr(data.labaBersih.persentase))
            }
        }
        return ListReportData(
            title = "LABA RUGI",
            subtitle = periodeLabel,
            headers = columns,
            rows = rows,
            footers = totalRow
        )
    }

    fun neracaMutasiToReportData(
        items: List<NeracaMutasiItem>,
        periodeLabel: String
    ): ListReportData {
        val columns = listOf("Kode", "Nama Akun", "Category", "Group", "Saldo Awal", "Debet", "Kredit", "Saldo Akhir")
        val rows = items.map { item ->
            listOf(
                item.kodeAkun,
                item.namaAkun,
                item.namaCategory,
                item.namaGroup,
                nf(item.saldoAwal),
                nf(item.debitMutasi),
                nf(item.kreditMutasi),
                nf(item.saldoAkhir)
            )
        }
        // No footer argument is passed, so this report carries no totals row.
        return ListReportData(
            title = "NERACA MUTASI",
            subtitle = periodeLabel,
            headers = columns,
            rows = rows
        )
    }

    fun bukuBesarToReportData(
        info: BukuBesarInfo,
        periodeLabel: String
    ): ListReportData {
        val columns = listOf("Tanggal", "No. Jurnal", "Keterangan", "Debet", "Kredit", "Saldo")
        val rows = info.items.map { item: BukuBesarItem ->
            // yyyy-MM-dd -> dd-MM-yyyy
            val parts = item.tanggal.take(10).split("-")
            val tglStr = "${parts[2]}-${parts[1]}-${parts[0]}"
            listOf(
                tglStr,
                item.noTrx,
                item.keterangan,
                nf(item.debet),
                nf(item.kredit),
                nf(item.saldoBerjalan)
            )
        }
        // The opening balance goes in the Keterangan column and the closing balance in the Saldo
        // column.
        val lastRow = buildList {
            add(""); add(""); add("Saldo Awal: ${nf(info.saldoAwal)}")
            add(""); add("")
            // The closing balance is the last item's running balance. With no items it falls back
            // to the opening balance.
            add(nf(info.items.lastOrNull()?.saldoBerjalan ?: info.saldoAwal))
        }
        return ListReportData(
            title = "BUKU BESAR - ${info.kodeAkun} ${info.namaAkun}",
            subtitle = periodeLabel,
            headers = columns,
            rows = rows,
            footers = lastRow
        )
    }
}
