/*
 * Renders the desktop purchase-history table. PembelianHistoryDesktopGrid builds one DataGridState
 * from the columns in kolomPembelian, a row key (id, or noTrx when id is blank) and
 * nilaiPembelian, then passes that state and historyList to DesktopDataGrid. nilaiPembelian turns
 * a BeliHeadModel into display text plus a raw sort value for each column key, and SelPembelian
 * draws each cell from that same value, so what is shown and what is sorted stay in step. Clicking
 * a row calls onExpand. The expanded panel then looks up items in expandedDetails using the same
 * id-or-noTrx rule as the grid state, so the two key rules must stay identical. The column layout
 * is read from AppSettingService once, when the state is created, and is written back whenever its
 * encoding changes.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.data.AppSettingService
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
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.theme.statusRona

/**
 * DataGrid histori Pembelian.
 * Kolom: No. Nota · Tanggal · Supplier · No. DO · Total · Diskon Akhir · Bayar ·
 * Sisa · Status · PPN · Jatuh Tempo · Metode · Biaya Perolehan · Oleh.
 * Klik baris → rincian item beli (nama, kode, satuan, qty, HPP, diskon, subtotal).
 */
@Composable
fun PembelianHistoryDesktopGrid(
    historyList: List<BeliHeadModel>,
    expandedDetails: Map<String, List<BeliDetailModel>>,
    onExpand: (BeliHeadModel) -> Unit,
    modifier: Modifier = Modifier,
    // Aksi Edit/Hapus/Undelete nota. Null = tombol tidak melakukan apa-apa.
    onEdit: ((BeliHeadModel) -> Unit)? = null,
    onDelete: ((BeliHeadModel) -> Unit)? = null,
    onUndelete: ((BeliHeadModel) -> Unit)? = null,
    // Paging server-side: halaman aktif dari luar serta total seluruh data dan baris per halaman.
    // Null = paging lokal atas seluruh `historyList`.
    halamanLuar: Int? = null,
    totalLuar: Int = 0,
    perHalamanLuar: Int = 0,
    onHalaman: ((Int) -> Unit)? = {},
    onPerHalaman: ((Int) -> Unit)? = null
) {
    // Tata letak grid disimpan & dipulihkan lewat AppSettingService.
    val simpanan = remember { AppSettingService() }
    // Settings key for the encoded layout. If this string changes, layouts saved under the old key
    // are no longer read.
    val kunciTataLetak = "desktop_grid_layout_pembelian"
    // remember keeps one state across recompositions, so the saved layout is applied only once.
    // The row key falls back from a blank id to noTrx, and to an empty string when noTrx is null
    // as well.
    val state = remember {
        DataGridState<BeliHeadModel>(
            kolomPembelian(),
            { if (it.id.isBlank()) it.noTrx ?: "" else it.id },
            ::nilaiPembelian,
        ).apply { applyTataLetak(simpanan.getItem(kunciTataLetak)) }
    }
    // This is re-encoded on every recomposition. Because the effect below is keyed on this string,
    // a save runs only when the encoded text changes.
    val tataLetak = state.encodeTataLetak()
    LaunchedEffect(tataLetak) {
        // runCatching absorbs any failure from the settings write, so a storage error leaves the
        // layout unsaved instead of breaking composition.
        runCatching { simpanan.setItem(kunciTataLetak, tataLetak) }
    }
    // Paging server-side: terapkan baris per halaman, lalu pindah ke halaman dari luar.
    LaunchedEffect(halamanLuar, perHalamanLuar) {
        // Rows per page are set before changing page, so pindahKeHalaman works with the new size.
        // A perHalamanLuar of 0 or less keeps the grid's current size.
        if (perHalamanLuar > 0) state.setBarisPerHalaman(perHalamanLuar)
        // With local paging halamanLuar is null and no page change happens. Otherwise the external
        // page is applied together with totalLuar, the full count on the server side, rather than
        // historyList.size.
        halamanLuar?.let { state.pindahKeHalaman(it, totalLuar) }
    }

    // lebarAksi reserves room for two ctlHSm buttons, the most BarisAksiPembelian ever shows. The
    // total and onHalaman are forwarded only when halamanLuar is set, so a null halamanLuar leaves
    // paging to the grid even though onHalaman defaults to an empty lambda.
    DesktopDataGrid(
        state,
        historyList,
        modifier,
        berhalaman = true,
        kolomJumlah = listOf("total", "bayar", "sisa"),
        kosongJudul = "Belum ada nota pembelian",
        kosongDeskripsi = "Nota yang disimpan dari Pembelian akan muncul di sini, lengkap dengan status lunas/hutangnya.",
        onRowClick = onExpand,
        aksiBaris = { BarisAksiPembelian(it, onEdit, onDelete, onUndelete) },
        lebarAksi = DesktopMetrics.ctlHSm * 2,
        rowDetail = { RincianPembelianDesktop(it, expandedDetails) },
        // Paging server-side kalau halamanLuar dikasih; selain itu paging lokal atas seluruh `historyList`.
        totalItemServer = if (halamanLuar != null) totalLuar else null,
        onHalamanChange = if (halamanLuar != null) onHalaman else null,
        onPerHalamanChange = onPerHalaman,
        renderSel = { item, kolom -> SelPembelian(item, kolom) },
    )
}

/**
 * Every key here must match a branch in nilaiPembelian. A key with no branch there gets empty text
 * and falls to the numeric renderer in SelPembelian, which shows a dash. status is created with
 * bisaUrut = false and biaya with tampil = false.
 */
private fun kolomPembelian(): List<DataGridColumn> = listOf(
    DataGridColumn("noTrx", "No. Nota", 1.4f, tipe = DataGridTipe.TEKS),
    DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("supplier", "Supplier", 1.5f),
    DataGridColumn("noDo", "No. DO", 1.0f),
    DataGridColumn("total", "Total", 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("discAkhir", "Diskon Akhir", 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("bayar", "Bayar", 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("sisa", "Sisa", 0.9f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
    DataGridColumn("status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, bisaUrut = false),
    DataGridColumn("tipePpn", "PPN", 0.6f, align = DataGridAlign.TENGAH),
    DataGridColumn("jTempo", "Jatuh Tempo", 1.1f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("metode", "Metode", 0.9f),
    DataGridColumn("biaya", "Biaya Perolehan", 1.0f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA, tampil = false),
    DataGridColumn("user", "Oleh", 0.8f),
)

/** Total bayar = tunai + non-tunai. */
private fun bayarPembelian(item: BeliHeadModel): Double =
    (item.tunai ?: 0.0) + (item.nonTunai ?: 0.0)

/** Status nota: DELETED bila dihapus, HUTANG bila masih ada sisa, selain itu LUNAS. */
private fun statusPembelian(item: BeliHeadModel): String = when {
    // Order matters here. A deleted nota reports DELETED even when its sisa is still positive, and
    // a null sisa counts as 0, so it reads LUNAS.
    item.isDeleted -> "DELETED"
    (item.sisa ?: 0.0) > 0.0 -> "HUTANG"
    else -> "LUNAS"
}

/**
 * Nilai sel per key kolom — teks tampil & nilai mentah untuk pengurutan. `total`
 * memakai netto nota ([ringkasanNotaBeli]).
 */
private fun nilaiPembelian(item: BeliHeadModel, key: String): DataGridNilai {
    // Both of these are computed on every call, whatever the key, so each cell lookup also runs
    // ringkasanNotaBeli. The total column shows its totalNetto, not a stored field on the model.
    val total = ringkasanNotaBeli(item).totalNetto
    val bayar = bayarPembelian(item)
    // Text columns pass only display text. For metode, a blank method stays blank and the bank is
    // added only next to a non-blank method: metodeBayar "Transfer" with bank "B1" gives "Transfer
    // (B1)", while a blank bank gives just "Transfer". Unknown keys yield empty text.
    return when (key) {
        "noTrx" -> DataGridNilai(item.noTrx ?: item.id)
        "tanggal" -> DataGridNilai(item.tanggal ?: "")
        "supplier" -> DataGridNilai(item.namaSupplier ?: "Tanpa Supplier")
        "noDo" -> DataGridNilai(item.noDo ?: "")
        "total" -> DataGridNilai(formatNumber(total), total)
        "discAkhir" -> {
            // Numeric columns carry the formatted text and the raw Double separately, so the grid
            // can sort by the number instead of the text. A null discAkhir becomes 0.0.
            val v = item.discAkhir ?: 0.0
            DataGridNilai(formatNumber(v), v)
        }
        "bayar" -> DataGridNilai(formatNumber(bayar), bayar)
        "sisa" -> {
            // A null sisa is shown and sorted as 0, consistent with the LUNAS rule in
            // statusPembelian.
            val v = item.sisa ?: 0.0
            DataGridNilai(formatNumber(v), v)
        }
        "status" -> DataGridNilai(statusPembelian(item))
        "tipePpn" -> DataGridNilai(labelTipePpn(item.tipePpn))
        "jTempo" -> DataGridNilai(item.jTempo ?: "")
        "metode" -> DataGridNilai(
            (item.metodeBayar ?: "").let { metode ->
                if (metode.isBlank()) metode else metode + (item.bank?.takeIf { b -> b.isNotBlank() }?.let { " ($it)" } ?: "")
            }
        )
        "biaya" -> {
            // biaya gets a value even though its column starts hidden, so it has data when a user
            // shows it.
            val v = item.biayaPerolehan ?: 0.0
            DataGridNilai(formatNumber(v), v)
        }
        "user" -> DataGridNilai(item.userId ?: "")
        else -> DataGridNilai("")
    }
}

/** Sel kolom induk grid pembelian. */
@Composable
private fun SelPembelian(item: BeliHeadModel, kolom: DataGridColumn) {
    // Takes its value from the same nilaiPembelian call used for sorting. Keys not listed below,
    // meaning the numeric ones and any unknown key, fall to the else branch.
    val nilai = nilaiPembelian(item, kolom.key)
    // For the date columns, blank text shows a dash and is never passed to formatDateTimeString.
    // Any non-blank due date is drawn in the error colour, whether or not that date has passed.
    when (kolom.key) {
        "status" -> {
            // statusRona is looked up from the status text, and its ink is also passed as the
            // badge colour. Any text other than HUTANG or DELETED gets the paid tooltip.
            val rona = statusRona(nilai.teks)
            BadgeBox(
                nilai.teks,
                rona.ink,
                tooltip = when (nilai.teks) {
                    "HUTANG" -> "Masih ada sisa hutang pada nota ini"
                    "DELETED" -> "Nota ini sudah dihapus (bisa dipulihkan)"
                    else -> "Nota sudah lunas"
                },
                rona = rona,
            )
        }
        // No. Nota rona primary, Supplier onSurface; nota terhapus memakai rona error.
        "noTrx" -> Text(
            nilai.teks,
            color = if (item.isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.SemiBold,
        )
        "supplier" -> Text(
            nilai.teks,
            color = if (item.isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
        )
        "tanggal", "jTempo" -> Text(
            text = nilai.teks.takeIf { t -> t.isNotBlank() }?.let(::formatDateTimeString) ?: "—",
            // Jatuh Tempo yang terisi memakai rona error.
            color = if (kolom.key == "jTempo" && nilai.teks.isNotBlank()) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = DesktopMetrics.fsGrid,
            maxLines = 1,
        )
        "metode", "noDo", "user" -> Text(
            text = nilai.teks.ifBlank { "—" },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = DesktopMetrics.fsGrid,
            maxLines = 1,
        )
        else -> {
            // Angka: Sisa rona error bila masih ada hutang, Total onSurface & tebal,
            // sisanya onSurfaceVariant.
            val warnaAngka = when {
                // Sisa uses the error colour only when the stored sisa is above zero. For example,
                // 150000 is drawn in red, while 0 or null uses onSurfaceVariant.
                kolom.key == "sisa" && (item.sisa ?: 0.0) > 0.0 -> MaterialTheme.colorScheme.error
                kolom.key == "total" -> MaterialTheme.colorScheme.onSurface
                else -> MaterialTheme.colorScheme.onSurfaceVariant
            }
            // Only the total column is drawn bold. Blank text is replaced with a dash.
            DesktopSelAngka(
                text = nilai.teks.ifBlank { "—" },
                warna = warnaAngka,
                tebal = kolom.key == "total",
            )
        }
    }
}

/**
 * A deleted nota offers only Restore; any other nota offers Edit and Delete. A null callback makes
 * its button do nothing, because each click goes through ?.invoke.
 */
@Composable
private fun BarisAksiPembelian(
    item: BeliHeadModel,
    onEdit: ((BeliHeadModel) -> Unit)?,
    onDelete: ((BeliHeadModel) -> Unit)?,
    onUndelete: ((BeliHeadModel) -> Unit)?,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (item.isDeleted) {
            CustomIconButton(
                icon = Icons.Default.Restore,
                onClick = { onUndelete?.invoke(item) },
                contentDescription = "Pulihkan nota",
                tint = MaterialTheme.colorScheme.primary,
                size = DesktopMetrics.ctlHSm,
                tooltip = "Batalkan penghapusan nota ini",
            )
        } else {
            CustomIconButton(
                icon = Icons.Default.Edit,
                onClick = { onEdit?.invoke(item) },
                contentDescription = "Edit nota",
                tint = MaterialTheme.colorScheme.secondary,
                size = DesktopMetrics.ctlHSm,
                tooltip = "Ubah nota pembelian ini",
            )
            CustomIconButton(
                icon = Icons.Default.Delete,
                onClick = { onDelete?.invoke(item) },
                contentDescription = "Hapus nota",
                tint = MaterialTheme.colorScheme.error,
                size = DesktopMetrics.ctlHSm,
                tooltip = "Hapus nota pembelian ini (masih bisa dipulihkan)",
            )
        }
    }
}

/**
 * Panel drawn under an expanded row. PembelianBadges(item) returns a content lambda that is
 * invoked with the FlowRow scope, so its badges wrap onto new lines before the item table.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun RincianPembelianDesktop(
    item: BeliHeadModel,
    expandedDetails: Map<String, List<BeliDetailModel>>
) {
    // Must stay identical to the row-key rule given to DataGridState. Otherwise a nota with a
    // blank id would never find the details loaded for it.
    val key = if (item.id.isBlank()) item.noTrx ?: "" else item.id
    val details = expandedDetails[key]

    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = DesktopMetrics.cellPadX, top = 4.dp, end = DesktopMetrics.cellPadX, bottom = 6.dp)
    ) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { PembelianBadges(item)(this) }
        // A missing entry is shown as loading. A nota whose detail entry is present but empty
        // shows that it has no items.
        if (details == null) {
            Text(
                "Memuat rincian…",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = DesktopMetrics.fsUi
            )
        } else if (details.isEmpty()) {
            Text(
                "Tidak ada item pada nota ini",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = DesktopMetrics.fsUi
            )
        } else {
            // Computed once over the whole list and passed to every subTotalBrutoBeli call below,
            // so all rows' subtotals are derived under the same konvensi value.
            val konvensi = konvensiSubTotalBeli(details)
            // Kolom item beli: nama, kode, satuan, qty, HPP, diskon, subtotal.
            val kolom = listOf(
                KolomTabelAnak("Barang", weight = 1f),
                KolomTabelAnak("Kode", weight = 0f, lebar = 124.dp),
                KolomTabelAnak("Satuan", weight = 0f, lebar = 64.dp),
                KolomTabelAnak("Qty", weight = 0f, align = DataGridAlign.AKHIR, lebar = 64.dp),
                KolomTabelAnak("HPP", weight = 0f, align = DataGridAlign.AKHIR, lebar = 104.dp),
                KolomTabelAnak("Disc", weight = 0f, align = DataGridAlign.AKHIR, lebar = 96.dp),
                KolomTabelAnak("Subtotal", weight = 0f, align = DataGridAlign.AKHIR, lebar = 116.dp),
            )
            // Each row has seven cells, in the same order as kolom. A discount of zero or null
            // shows a dash, and only Subtotal is bold.
            val baris = details.map { d ->
                listOf(
                    SelTabelAnak(d.namaBarang.orEmpty()),
                    SelTabelAnak(d.kodeBarang.orEmpty()),
                    SelTabelAnak(d.satuan2.orEmpty()),
                    SelTabelAnak(formatNumber(d.qty)),
                    SelTabelAnak(formatCurrency(d.hpp)),
                    SelTabelAnak(
                        if ((d.subDiscount ?: 0.0) > 0.0) formatCurrency(d.subDiscount) else "—"
                    ),
                    SelTabelAnak(
                        formatCurrency(subTotalBrutoBeli(d, konvensi)),
                        tebal = true
                    ),
                )
            }
            DesktopTabelAnak(
                kolom = kolom,
                baris = baris,
            )
        }
    }
}

/**
 * Draws a label on the left and the amount, formatted with formatCurrency, on the right. With
 * tebal, the label switches to onSurface SemiBold and the amount to Bold; warna colours only the
 * amount.
 */
@Composable
private fun RingkasanNota(
    label: String,
    nilai: Double,
    tebal: Boolean = false,
    warna: Color = MaterialTheme.colorScheme.onSurface,
) {
    Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.Top) {
        Text(
            label,
            color = if (tebal) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = DesktopMetrics.fsUi,
            fontWeight = if (tebal) FontWeight.SemiBold else FontWeight.Normal,
        )
        Text(
            formatCurrency(nilai),
            color = warna,
            fontSize = DesktopMetrics.fsUi,
            fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
