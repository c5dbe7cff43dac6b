/*
 * Shows a sales invoice history as a desktop data grid, with row actions, an expandable line-item
 * panel per invoice and optional server-side paging. PenjualanHistoryDesktopGrid builds one
 * DataGridState from the column list in kolomPenjualan and the value function nilaiPenjualan,
 * restores its saved layout, and writes the layout back whenever it changes. Cells are drawn by
 * SelPenjualan, which reads the same values, and expanded rows are drawn by
 * RincianPenjualanDesktop from the expandedDetails map. Row actions turn the shown row back into
 * its position in historyList through idxAsli, so callers receive an index into that list rather
 * than into daftar.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.transaksi.penjualan.labelCaraBayarNota
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.global.desktop.DesktopTabelAnak
import snr.keikopos.global.desktop.KolomTabelAnak
import snr.keikopos.global.desktop.SelTabelAnak
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.shared.penjualan.notaMasihBerhutang
import snr.keikopos.theme.statusRona

@Composable
fun PenjualanHistoryDesktopGrid(
    historyList: List<JualHeadModel>,
    daftar: List<JualHeadModel>,
    expandedDetails: Map<String, List<JualDetailModel>>,
    onExpand: (String) -> Unit,
    modifier: Modifier = Modifier,
    onEdit: ((Int) -> Unit)? = null,
    onDelete: ((Int) -> Unit)? = null,
    onUndelete: ((Int) -> Unit)? = null,
    onReprint: ((Int) -> Unit)? = null,
    halamanLuar: Int? = null,
    totalLuar: Int = 0,
    perHalamanLuar: Int = 0,
    onHalaman: ((Int) -> Unit)? = null,
    onPerHalaman: ((Int) -> Unit)? = null
) {
    // Remembered so one settings service serves every recomposition of this grid instead of a new
    // one per frame.
    val service = remember { AppSettingService() }
    // Settings key under which the encoded column layout is stored and read back.
    val key = "desktop_grid_layout_penjualan"
    // The state is built once per composition. Rows are keyed by id, or by noTrx when id is blank,
    // and the saved layout is applied before the first draw.
    val state = remember {
        DataGridState(kolomPenjualan(), { it.id.ifBlank { it.noTrx } }, ::nilaiPenjualan).apply {
            applyTataLetak(service.getItem(key))
        }
    }
    // Read on every recomposition. The effect below is keyed on this string, so a save runs only
    // when the encoded layout actually changes, and any failure from setItem is swallowed by
    // runCatching.
    val tataLetak = state.encodeTataLetak()
    LaunchedEffect(tataLetak) { runCatching { service.setItem(key, tataLetak) } }
    // External paging is used only when a page number is given and the page size is positive. With
    // perHalamanLuar = 0 the grid keeps its own paging.
    if (halamanLuar != null && perHalamanLuar > 0) {
        // Reruns whenever page, page size or total changes. The page size is applied before moving
        // to the page.
        LaunchedEffect(halamanLuar, perHalamanLuar, totalLuar) {
            state.setBarisPerHalaman(perHalamanLuar)
            state.pindahKeHalaman(halamanLuar, totalLuar)
        }
    }

    // Rows come from daftar, while every action callback reports an index into historyList. The
    // two lists may differ, for example when daftar is a filtered view.
    DesktopDataGrid(
        state = state,
        rows = daftar,
        modifier = modifier,
        kolomJumlah = listOf("total", "sisa", "bayar"),
        kosongJudul = "Belum ada data penjualan",
        kosongDeskripsi = "Faktur yang disimpan akan muncul di sini, lengkap dengan status lunas/piutangnya.",
        onRowClick = { onExpand(it.id.ifBlank { it.noTrx }) },
        aksiBaris = { faktur ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A deleted invoice offers only the restore button. Other invoices get print, edit
                // and delete, each shown only when its callback is non-null, which is why
                // lebarAksi reserves room for three buttons.
                if (faktur.isDeleted == 1) {
                    CustomIconButton(
                        icon = Icons.Default.Restore,
                        onClick = remember(historyList, faktur, onUndelete) {
                            {
                                // The lambda is remembered per list, row and callback so it is
                                // rebuilt when any of them changes. When idxAsli returns -1 the
                                // click does nothing.
                                idxAsli(historyList, faktur).takeIf { it >= 0 }?.let { onUndelete?.invoke(it) }
                            }
                        },
                        contentDescription = "Pulihkan",
                        tint = MaterialTheme.colorScheme.primary,
                        size = DesktopMetrics.ctlHSm,
                        tooltip = "Batalkan penghapusan faktur ini"
                    )
                } else {
                    // Same index mapping as restore: a row that is absent from historyList
                    // triggers no reprint.
                    onReprint?.let { reprint ->
                        CustomIconButton(
                            icon = Icons.Default.Print,
                            onClick = remember(historyList, faktur, reprint) {
                                {
                                    idxAsli(historyList, faktur).takeIf { it >= 0 }?.let(reprint)
                                }
                            },
                            contentDescription = "Cetak",
                            tint = MaterialTheme.colorScheme.secondary,
                            size = DesktopMetrics.ctlHSm,
                            tooltip = "Cetak ulang nota faktur ini"
                        )
                    }
                    // The edit callback receives the historyList index, or is skipped when the row
                    // is not found there.
                    onEdit?.let { edit ->
                        CustomIconButton(
                            icon = Icons.Default.Edit,
                            onClick = remember(historyList, faktur, edit) {
                                {
                                    idxAsli(historyList, faktur).takeIf { it >= 0 }?.let(edit)
                                }
                            },
                            contentDescription = "Edit",
                            tint = MaterialTheme.colorScheme.tertiary,
                            size = DesktopMetrics.ctlHSm,
                            tooltip = "Ubah faktur ini"
                        )
                    }
                    // The delete callback uses the same index lookup. Its tooltip states the
                    // invoice can still be restored, matching the restore branch above.
                    onDelete?.let { delete ->
                        CustomIconButton(
                            icon = Icons.Default.Delete,
                            onClick = remember(historyList, faktur, delete) {
                                {
                                    idxAsli(historyList, faktur).takeIf { it >= 0 }?.let(delete)
                                }
                            },
                            contentDescription = "Hapus",
                            tint = MaterialTheme.colorScheme.error,
                            size = DesktopMetrics.ctlHSm,
                            tooltip = "Hapus faktur ini (masih bisa dipulihkan)"
                        )
                    }
                }
            }
        },
        lebarAksi = DesktopMetrics.ctlHSm * 3,
        rowDetail = { anak ->
            RincianPenjualanDesktop(anak, expandedDetails[anak.id.ifBlank { anak.noTrx }])
        },
        totalItemServer = halamanLuar?.let { totalLuar },
        onHalamanChange = onHalaman,
        onPerHalamanChange = onPerHalaman,
        renderSel = ComposableSingletonsPenjualanHistoryDesktop.lambda1
    )
}

/**
 * Column keys here must match the keys handled in nilaiPenjualan and SelPenjualan, or those cells
 * fall back to empty text. The float is the width weight. Status cannot be sorted, and Biaya Lain
 * starts hidden.
 */
private fun kolomPenjualan(): List<DataGridColumn> = listOf(
    DataGridColumn("noTrx", "No. Faktur", 1.4f, tipe = DataGridTipe.TEKS),
    DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("customer", "Customer", 1.5f),
    DataGridColumn("noOrder", "No. SO", 1f),
    DataGridColumn("total", "Total", 1f, DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("bayar", "Bayar", 1f, DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("sisa", "Sisa", 0.9f, DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("status", "Status", 0.9f, DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, bisaUrut = false),
    DataGridColumn("jTempo", "Jatuh Tempo", 1.1f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("metode", "Metode", 1f),
    DataGridColumn("charge", "Biaya Lain", 1f, DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, tampil = false),
    DataGridColumn("discAkhir", "Diskon Akhir", 1f, DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("user", "Kasir", 0.9f)
)

/**
 * Deletion takes priority over payment state, so a deleted invoice with an open balance still
 * shows DELETED. The balance checked is sisaFaktur when it is non-null and sisa otherwise. For
 * example, sisaFaktur = 0.0 with sisa = 5000.0 tests 0.0.
 */
private fun statusPenjualan(item: JualHeadModel): String = when {
    item.isDeleted == 1 -> "DELETED"
    (item.sisaFaktur ?: item.sisa).notaMasihBerhutang() -> "PIUTANG"
    else -> "LUNAS"
}

/**
 * Produces the display text for a column key. Numeric columns also carry the raw number as the
 * second value. Nulls become 0.0 or an empty string, a missing customer becomes UMUM, and an
 * unknown key yields empty text.
 */
private fun nilaiPenjualan(item: JualHeadModel, key: String): DataGridNilai {
    val bayar = item.bayar ?: 0.0
    return when (key) {
        "noTrx" -> DataGridNilai(item.noTrx)
        "tanggal" -> DataGridNilai(item.tanggal ?: "")
        "customer" -> DataGridNilai(item.namaCustomer ?: "UMUM")
        "noOrder" -> DataGridNilai(item.noOrder ?: "")
        "total" -> DataGridNilai(formatNumber(item.total ?: 0.0), item.total ?: 0.0)
        "bayar" -> DataGridNilai(formatNumber(bayar), bayar)
        "sisa" -> DataGridNilai(formatNumber(item.sisa ?: 0.0), item.sisa ?: 0.0)
        "status" -> DataGridNilai(statusPenjualan(item))
        "jTempo" -> DataGridNilai(item.jTempo ?: "")
        "metode" -> DataGridNilai(
            labelCaraBayarNota(item.metodeBayar, item.bayar, item.nonTunai, item.pointPay) ?: ""
        )
        "charge" -> DataGridNilai(formatNumber(item.charge ?: 0.0), item.charge ?: 0.0)
        "discAkhir" -> DataGridNilai(formatNumber(item.discAkhir ?: 0.0), item.discAkhir ?: 0.0)
        "user" -> DataGridNilai(item.userId ?: "")
        else -> DataGridNilai("")
    }
}

/**
 * Draws one grid cell, taking its text from nilaiPenjualan so the cell shows the same value the
 * grid state was given for that key.
 */
@Composable
fun SelPenjualan(item: JualHeadModel, kolom: DataGridColumn) {
    // The Sisa cell shows item.sisa, while the status badge may be based on sisaFaktur, so the two
    // can disagree when both are set.
    val nilai = nilaiPenjualan(item, kolom.key)
    when (kolom.key) {
        "status" -> {
            // Badge colours come from the status text, and the tooltip is picked by exact match on
            // DELETED or PIUTANG, with any other text treated as paid.
            val rona = statusRona(nilai.teks)
            BadgeBox(nilai.teks, rona.ink, tooltip = when {
                nilai.teks == "DELETED" -> "Faktur ini sudah dihapus (bisa dipulihkan)"
                nilai.teks == "PIUTANG" -> "Masih ada sisa tagihan pada faktur ini"
                else -> "Faktur sudah lunas"
            }, rona = rona)
        }
        "noTrx" -> Text(
            nilai.teks,
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.SemiBold,
            color = if (item.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary
        )
        "customer" -> Text(
            nilai.teks,
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.Medium,
            color = if (item.isDeleted == 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            maxLines = 1
        )
        "tanggal", "jTempo" -> Text(
            nilai.teks.takeIf { it.isNotBlank() }?.formatDateTimeString() ?: "—",
            fontSize = DesktopMetrics.fsGrid,
            color = if (kolom.key == "jTempo" && nilai.teks.isNotBlank()) MaterialTheme.colorScheme.error
            else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        "metode", "user", "noOrder" -> Text(
            nilai.teks.ifBlank { "—" },
            fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
        else -> DesktopSelAngka(
            text = nilai.teks.ifBlank { "—" },
            tebal = kolom.key == "total",
            warna = when {
                // Red only when the remaining balance is above zero. A null sisa counts as 0.0 and
                // keeps the default colour. Only the Total column is drawn bold.
                kolom.key == "sisa" && (item.sisa ?: 0.0) > 0.0 -> MaterialTheme.colorScheme.error
                kolom.key == "total" -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
        )
    }
}

/**
 * Expanded panel under an invoice row. details is the expandedDetails entry for the row's key, so
 * null means the lines have not arrived yet.
 */
@Composable
private fun RincianPenjualanDesktop(item: JualHeadModel, details: List<JualDetailModel>?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(
            start = DesktopMetrics.cellPadX, top = 4.dp, end = DesktopMetrics.cellPadX, bottom = 6.dp
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A missing entry is shown as loading; a loaded empty list shows that the invoice has no
        // lines.
        if (details == null) {
            Text(
                "Memuat rincian…",
                fontSize = DesktopMetrics.fsUi,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Ends the Column content early so no table is built while loading.
            return@Column
        }
        // Reached only after loading, so an empty list really means an invoice with no lines.
        if (details.isEmpty()) {
            Text(
                "Tidak ada item pada nota ini",
                fontSize = DesktopMetrics.fsUi,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Returns early for the same reason as the loading case: an empty table is not drawn.
            return@Column
        }

        // Barang has weight 1f and absorbs the leftover width. Every other column has weight 0f
        // and a fixed width, so the numeric columns stay aligned across rows.
        val kolom = listOf(
            KolomTabelAnak("Barang", 1f),
            KolomTabelAnak("Kode", 0f, lebar = 124.dp),
            KolomTabelAnak("Satuan", 0f, lebar = 64.dp),
            KolomTabelAnak("Qty", 0f, lebar = 64.dp, align = DataGridAlign.AKHIR),
            KolomTabelAnak("Harga", 0f, lebar = 104.dp, align = DataGridAlign.AKHIR),
            KolomTabelAnak("Disc", 0f, lebar = 96.dp, align = DataGridAlign.AKHIR),
            KolomTabelAnak("Subtotal", 0f, lebar = 116.dp, align = DataGridAlign.AKHIR)
        )
        // Each detail becomes seven cells in the same order as kolom. A discount that is null,
        // zero or negative shows as a dash, and the subtotal is drawn bold.
        val baris = details.map { detail ->
            listOf(
                SelTabelAnak(detail.namaBarang.orEmpty()),
                SelTabelAnak(detail.kodeBarang.orEmpty()),
                SelTabelAnak(detail.satuan.orEmpty()),
                SelTabelAnak(formatNumber(detail.qty)),
                SelTabelAnak(detail.harga.formatCurrency()),
                SelTabelAnak((detail.subDiscount ?: 0.0).let { if (it > 0.0) it.formatCurrency() else "—" }),
                SelTabelAnak(detail.subTotal.formatCurrency(), tebal = true)
            )
        }
        // Child table drawn inside the padded column, below the parent grid row.
        DesktopTabelAnak(kolom, baris)
    }
}

/**
 * Label and amount on one row pushed to opposite edges. Bold mode thickens both texts and switches
 * the label to the stronger onSurface colour.
 */
@Composable
private fun RingkasanPenjualan(
    label: String,
    nilai: Double,
    tebal: Boolean = false,
    warna: androidx.compose.ui.graphics.Color = MaterialTheme.colorScheme.onSurface
) {
    // SpaceBetween places the label at the start and the amount at the end of the full width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            label,
            fontSize = DesktopMetrics.fsUi,
            fontWeight = if (tebal) FontWeight.SemiBold else FontWeight.Normal,
            color = if (tebal) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant
        )
        // The amount is formatted as currency and takes the caller's colour, which defaults to
        // onSurface.
        Text(
            nilai.formatCurrency(),
            fontSize = DesktopMetrics.fsUi,
            fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal,
            color = warna
        )
    }
}

/**
 * Matches on id only, not on the noTrx fallback used for row keys, and returns the first match or
 * -1. For example, with ids [a, b, c] and an item with id b, the result is 1.
 */
private fun idxAsli(historyList: List<JualHeadModel>, item: JualHeadModel): Int {
    return historyList.indexOfFirst { it.id == item.id }
}
