/*
 * Shows the desktop history grid of stock-split documents and the inline detail rows for source
 * and result goods. PecahStockDesktopGrid turns each PecahStockHeadModel into cell values through
 * nilai, which both sorting data and SelPecahStock rendering use. The grid layout is read from
 * AppSettingService once when the state is created, and written back whenever its encoded form
 * changes. Row clicks report noTrx to the caller, and the caller's historyDetails map, keyed by
 * the same noTrx, feeds RincianPecahAnak. Delete and restore only call the caller's callbacks; the
 * choice between them depends on isDeleted.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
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
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.desktop.DesktopSelAngka
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatNumber
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel
import snr.keikopos.theme.statusRona

/**
 * Varian DESKTOP daftar riwayat dokumen pecah-stock: grid `DesktopDataGrid` + expand inline
 * rincian barang (sumber `[−]` / hasil `[+]`).
 */
@Composable
fun PecahStockDesktopGrid(
    daftar: List<PecahStockHeadModel>,
    historyDetails: Map<String, List<PecahStockDetailModel>>,
    onExpand: (String) -> Unit,
    onDelete: (PecahStockHeadModel) -> Unit,
    onUndelete: (PecahStockHeadModel) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same settings service is used across recompositions for both the initial
    // read and every later save.
    val simpanan = remember { AppSettingService() }
    // The same key is used for reading and writing, so the saved layout from one session is
    // applied in the next.
    val kunciTataLetak = "desktop_grid_layout_pecah_stock"
    // Keys here must match the branches in nilai and SelPecahStock; a key missing from nilai gets
    // an empty value, and one missing from SelPecahStock is drawn as a numeric cell.
    val kolom = listOf(
        DataGridColumn("status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, false),
        DataGridColumn("noTrx", "No. Transaksi", 1.4f, tipe = DataGridTipe.TEKS),
        DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("lokasi", "Lokasi", 0.8f, align = DataGridAlign.TENGAH),
        DataGridColumn("totalItem", "Item", 0.7f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("totalNilai", "Nilai", 1.1f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA),
        DataGridColumn("keterangan", "Keterangan", 1.6f),
        DataGridColumn("user", "Oleh", 0.9f, tampil = false),
    )

    // Nilai sel per (baris, kolom).
    fun nilai(header: PecahStockHeadModel, key: String): DataGridNilai =
        when (key) {
            "noTrx" -> DataGridNilai(header.noTrx)
            "tanggal" -> DataGridNilai(header.tanggal.orEmpty())
            "lokasi" -> DataGridNilai(header.lokasi.orEmpty())
            "totalItem" -> DataGridNilai(formatNumber(((header.totalItem ?: 0).toDouble())), (header.totalItem ?: 0).toDouble())
            "totalNilai" -> DataGridNilai(formatNumber(header.totalNilai), header.totalNilai ?: 0.0)
            "user" -> DataGridNilai(header.userId.orEmpty())
            "keterangan" -> DataGridNilai(header.keterangan.orEmpty())
            "status" -> DataGridNilai(if (header.isDeleted == 1) "DELETED" else "AKTIF")
            else -> DataGridNilai("")
        }

    // Konfigurasi tampilan grid, dengan tata letak tersimpan diterapkan saat pertama dibuat.
    val state = remember {
        // Built only on the first composition, so its lambdas keep the kolom list and nilai from
        // that first pass. Row identity falls back to noTrx when id is blank; for example, id ""
        // with noTrx "PS-001" gives the row id "PS-001".
        val s = DataGridState<PecahStockHeadModel>(
            semuaKolom = kolom,
            idBaris = { header -> header.id.ifBlank { header.noTrx } },
            nilaiUntuk = { header, key -> nilai(header, key) },
        )
        // The stored layout is applied before the state is returned, so the first frame already
        // uses it.
        s.applyTataLetak(simpanan.getItem(kunciTataLetak))
        s
    }
    // Encoded on each recomposition; LaunchedEffect restarts only when this value differs from the
    // previous one, so unchanged layouts are not saved again.
    val tataLetak = state.encodeTataLetak()
    // Simpan tata letak setiap kali berubah; kegagalan penyimpanan diabaikan.
    LaunchedEffect(tataLetak) {
        // Any Throwable from the save is swallowed, so a failed write leaves the grid working with
        // the in-memory layout.
        try {
            simpanan.setItem(kunciTataLetak, tataLetak)
        } catch (_: Throwable) {
        }
    }
    // Only totalItem and totalNilai are passed as editable columns. Rows come straight from
    // daftar, and the grid itself handles empty lists using the kosong texts.
    DesktopDataGrid(
        state = state,
        rows = daftar,
        modifier = modifier,
        menuKetersediaan = true,
        kolomEditable = listOf("totalItem", "totalNilai"),
        kosongJudul = "Belum ada riwayat pecah stok",
        kosongDeskripsi = "Dokumen pecah stok yang disimpan akan muncul di sini beserta barang sumber & hasilnya.",
        onRowClick = { header -> onExpand(header.noTrx) },
        // Aksi per-baris: hapus (soft) / pulihkan (undelete).
        aksiBaris = { header ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the exact value 1 counts as deleted; every other value shows the delete
                // button instead of restore.
                if (header.isDeleted == 1) {
                    CustomIconButton(
                        icon = Icons.Default.Restore,
                        onClick = { onUndelete(header) },
                        contentDescription = "Pulihkan",
                        tint = MaterialTheme.colorScheme.primary,
                        size = DesktopMetrics.ctlHSm,
                        tooltip = "Pulihkan dokumen ini — stok sumber & hasil dikembalikan seperti semula",
                    )
                } else {
                    CustomIconButton(
                        icon = Icons.Default.Delete,
                        onClick = { onDelete(header) },
                        contentDescription = "Hapus",
                        tint = MaterialTheme.colorScheme.error,
                        size = DesktopMetrics.ctlHSm,
                        tooltip = "Hapus dokumen pecah stok ini (masih bisa dipulihkan)",
                    )
                }
            }
        },
        lebarAksi = DesktopMetrics.ctlHSm,
        // Rincian barang sumber & hasil, tampil inline di bawah baris saat diekspansi.
        rowDetail = { header ->
            RincianPecahAnak(header, historyDetails[header.noTrx])
        },
        renderSel = { header, k -> SelPecahStock(nilai(header, k.key), header, k) },
    )
}

/**
 * Draws the expanded detail rows for one document. A null list shows a loading message, an empty
 * list shows a no-detail message, and otherwise a title is followed by one row per item.
 */
@Composable
private fun RincianPecahAnak(item: PecahStockHeadModel, details: List<PecahStockDetailModel>?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DesktopMetrics.cellPadX, vertical = DesktopMetrics.chkGap),
    ) {
        when {
            // Null means the map has no entry for this noTrx yet, because details are looked up by
            // historyDetails[header.noTrx].
            details == null -> Text(
                text = "Memuat detail...",
                fontSize = DesktopMetrics.fsUi,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // An empty list is a loaded result with no goods, kept apart from the loading case
            // above.
            details.isEmpty() -> Text(
                text = "Tidak ada rincian barang pada dokumen ini.",
                fontSize = DesktopMetrics.fsUi,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> {
                Text(
                    text = "Barang sumber & hasil — ${item.noTrx}",
                    fontSize = DesktopMetrics.fsLabel,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // A detail is a source only when jenis equals "SUMBER" exactly; any other value,
                // including null or different letter case, is shown as a result.
                details.forEach { d ->
                    val isSumber = d.jenis == "SUMBER"
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(DesktopMetrics.chkGap),
                    ) {
                        // The badge marks direction: [−] in the error color for a source whose
                        // stock is reduced, and [+] in the tertiary color for a result whose stock
                        // is increased.
                        BadgeBox(
                            text = if (isSumber) "[−]" else "[+]",
                            color = if (isSumber) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                            tooltip = if (isSumber) "Barang sumber — stoknya dikurangi" else "Barang hasil — stoknya ditambah",
                        )
                        Text(
                            text = "${d.kodeBarang.orEmpty()} — ${d.namaBarang.orEmpty()}",
                            fontSize = DesktopMetrics.fsUi,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                        )
                        Spacer(Modifier.width(DesktopMetrics.chkGap))
                        // trim drops the trailing space when satuan is null or empty; for example,
                        // if formatNumber gives "5" and satuan is null, "5 " becomes "5".
                        DesktopSelAngka("${formatNumber(d.qty)} ${d.satuan.orEmpty()}".trim(), tebal = true)
                    }
                }
            }
        }
    }
}

/**
 * Draws one grid cell from the value that nilai produced, choosing the look by column key. Numeric
 * columns fall through to the last branch.
 */
@Composable
private fun SelPecahStock(nilai: DataGridNilai, item: PecahStockHeadModel, kolom: DataGridColumn) {
    // The row's deleted flag sets the status tooltip and the red color of noTrx, so deleted
    // documents stand out outside the status column too.
    val terhapus = item.isDeleted == 1
    // Blank text is shown as "—" in every branch, so missing values never leave an empty cell.
    when (kolom.key) {
        "status" -> {
            // The badge colors come from statusRona applied to the text, so they follow the
            // "DELETED" or "AKTIF" strings produced in nilai.
            val rona = statusRona(nilai.teks)
            BadgeBox(
                text = nilai.teks,
                color = rona.ink,
                tooltip = if (terhapus)
                    "Dokumen ini sudah dihapus (bisa dipulihkan) — stok sumber & hasilnya sudah dibalik"
                else
                    "Dokumen aktif",
                rona = rona,
            )
        }
        "noTrx" -> Text(
            text = nilai.teks.ifBlank { "—" },
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.SemiBold,
            color = if (terhapus) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        )
        "tanggal" -> Text(
            text = if (nilai.teks.isBlank()) "—" else formatDateTimeString(nilai.teks),
            fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        "lokasi" -> Text(
            text = nilai.teks.ifBlank { "—" },
            fontSize = DesktopMetrics.fsGrid,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
        "user" -> Text(
            text = nilai.teks.ifBlank { "—" },
            fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        "keterangan" -> Text(
            text = nilai.teks.ifBlank { "—" },
            fontSize = DesktopMetrics.fsGrid,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        else -> DesktopSelAngka(
            text = nilai.teks.ifBlank { "—" },
            tebal = kolom.key == "totalNilai",
            warna = MaterialTheme.colorScheme.onSurface,
        )
    }
}
