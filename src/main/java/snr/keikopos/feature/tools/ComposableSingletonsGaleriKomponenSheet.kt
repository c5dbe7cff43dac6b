/*
 * Holds ready-made composable lambdas that a component gallery sheet plugs into its layout: whole
 * demo sections for buttons and row density, plus content slots for page actions, search, filter
 * chips, data-grid rows and cells, and sidebar and menu bar previews. Each lambda is stored once
 * in a `val`, so the same instance is handed to callers on every composition. Every click and
 * value handler is an empty lambda, and nothing here keeps state. The `RowScope` lambdas can only
 * be invoked inside a `Row`, which supplies the `weight` modifier some of them use.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DesktopFilterChip
import snr.keikopos.global.desktop.DesktopMenuBar
import snr.keikopos.global.desktop.DesktopSidebar
import snr.keikopos.ui2.theme.erpTabularTextStyle

internal object ComposableSingletonsGaleriKomponenSheet {
    internal val buttonSection: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            // The caption reads the desktop control height and radius at composition and truncates
            // each `Dp` to a whole number, so a height of 32.5 dp would print as 32.
            JudulBagian("2 · Tombol", "Di Desktop: tinggi " + DesktopMetrics.ctlH.value.toInt() + " dp, radius " + DesktopMetrics.rCtl.value.toInt() + " dp (sebelumnya 40/48 dp, radius 10-20 dp)")
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
            // `spacedBy` puts the gap only between buttons, not before the first or after the
            // last.
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                CustomButton(label = "Simpan", onClick = {}, variant = CustomButtonVariant.Primary)
                CustomButton(label = "Batal", onClick = {}, variant = CustomButtonVariant.Neutral)
                CustomButton(label = "Hapus", onClick = {}, variant = CustomButtonVariant.Danger)
            }
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
            Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // This row shows the disabled, loading and icon-only forms next to the colour
                // variants in the row above.
                CustomButton(label = "Nonaktif", onClick = {}, enabled = false)
                CustomButton(label = "Memproses…", onClick = {}, loading = true)
                CustomIconButton(imageVector = Icons.Default.Close, onClick = {}, contentDescription = "Contoh tombol ikon", tooltip = "Tombol ikon — wajib punya penjelas")
            }
        }
    }

    internal val rowDensitySection: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
            // The caption prints `DesktopMetrics.rowH` truncated to whole dp, the same way as the
            // button section.
            JudulBagian("6 · Kerapatan baris (pratinjau datagrid)", "Baris " + DesktopMetrics.rowH.value.toInt() + " dp vs kartu ±40-48 dp: satu layar muat ~2× lebih banyak. Datagrid sungguhan menyusul di fase 2.")
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))
            Column(modifier = Modifier.fillMaxWidth()) {
                // Header kolom
                Row(modifier = Modifier.fillMaxWidth().height(DesktopMetrics.gridHdH).background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = DesktopMetrics.cellPadX), verticalAlignment = Alignment.CenterVertically) {
                    // The weights 1.2, 1 and 0.8 add up to 3, so the columns take 40 %, about 33 %
                    // and about 27 % of the width left after the horizontal padding.
                    Text(text = "No. Bayar", modifier = Modifier.weight(1.2f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
                    Text(text = "Supplier", modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
                    Text(text = "Bayar", modifier = Modifier.weight(0.8f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.labelSmall)
                }
                // Three fixed sample rows are destructured from each `Triple` as receipt number,
                // supplier and amount.
                listOf(
                    Triple("HT-2610090001", "KAIN JAYA", "1.500.000"),
                    Triple("HT-2610080007", "TEKSTIL MURNI", "500.000"),
                    Triple("HT-2610070003", "SINAR ABADI", "0")
                ).forEach { (nota, supplier, bayar) ->
                    Row(modifier = Modifier.fillMaxWidth().height(DesktopMetrics.rowH).padding(horizontal = DesktopMetrics.cellPadX), verticalAlignment = Alignment.CenterVertically) {
                        // The data cells repeat the header weights; if one side changes, the
                        // columns stop lining up with their headings.
                        Text(text = nota, modifier = Modifier.weight(1.2f), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                        Text(text = supplier, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                        // The amounts and the total both go through `erpTabularTextStyle`, so
                        // numbers in the rows and the total line are styled the same way.
                        Text(text = bayar, modifier = Modifier.weight(0.8f), style = erpTabularTextStyle(MaterialTheme.typography.bodySmall))
                    }
                }
                // Baris total
                Row(modifier = Modifier.fillMaxWidth().height(DesktopMetrics.gridHdH).padding(horizontal = DesktopMetrics.cellPadX), verticalAlignment = Alignment.CenterVertically) {
                    // The weighted spacer takes all free width and pushes the total to the right
                    // edge.
                    Spacer(modifier = Modifier.weight(1f))
                    // The total is a literal, not a sum: 1.500.000 + 500.000 + 0 gives 2.000.000,
                    // so it must be edited by hand whenever the sample amounts change.
                    Text(text = "Total bayar  Rp 2.000.000", fontWeight = FontWeight.Bold, style = erpTabularTextStyle(MaterialTheme.typography.labelSmall))
                }
            }
            Spacer(modifier = Modifier.width(CommonUiDimens.spacingSm))
        }
    }

    /**
     * The `RowScope` receiver lets the caller's row lay out the outlined print button next to the
     * primary create button.
     */
    internal val pageTitleActions: @Composable RowScope.() -> Unit = {
        CustomOutlinedButton(label = "Cetak", onClick = {}, tooltip = "Cetak daftar yang sedang tampil")
        CustomButton(label = "Sales Order Baru", onClick = {}, tooltip = "Buat Sales Order baru")
    }

    /**
     * The field has a fixed width of 300 dp and always receives an empty value.
     */
    internal val searchInput: @Composable () -> Unit = {
        CustomInput(value = "", onValueChange = {}, placeholder = "Cari no. SO, customer…", modifier = Modifier.width(300.dp), tooltip = "Cari di seluruh kolom daftar ini")
    }

    /**
     * The four chips show a plain chip, a selected chip, a chip with a count of 5 and a disabled
     * chip.
     */
    internal val filterBarChips: @Composable RowScope.() -> Unit = {
        DesktopFilterChip(label = "Periode", tooltip = "Saring menurut rentang tanggal", onClick = {})
        DesktopFilterChip(label = "Status", selected = true, tooltip = "Sedang aktif: hanya baris OPEN", onClick = {})
        DesktopFilterChip(label = "Filter tersimpan", count = 5, tooltip = "Lima saringan yang pernah Anda simpan", onClick = {})
        DesktopFilterChip(label = "Lokasi", enabled = false, tooltip = "Tidak berlaku untuk pengguna satu lokasi", onClick = {})
    }

    /**
     * Adapts `RincianBarisGaleri` to the one-argument slot shape that the grid expects for row
     * details.
     */
    internal val rowDetail: @Composable (BarisGaleri) -> Unit = { baris ->
        RincianBarisGaleri(baris)
    }

    /**
     * Both the row and the column are ignored, so any column using this slot renders nothing.
     */
    internal val emptyCell: @Composable (BarisGaleri, DataGridColumn) -> Unit = { _, _ ->
        // Sel kosong: tidak menggambar apa pun.
    }

    /**
     * Only three states are shown here (rest, selected and disabled), without the count badge used
     * in `filterBarChips`.
     */
    internal val filterChipStates: @Composable RowScope.() -> Unit = {
        DesktopFilterChip("Periode", onClick = {}, tooltip = "Istirahat")
        DesktopFilterChip("Status", selected = true, onClick = {}, tooltip = "Terpilih (aktif)")
        DesktopFilterChip("Lokasi", onClick = {}, enabled = false, tooltip = "Nonaktif — tidak berlaku untuk pengguna satu lokasi")
    }

    /**
     * The two "Simpan" buttons differ only in `enabled`, so the normal and disabled looks can be
     * compared side by side.
     */
    internal val buttonStates: @Composable RowScope.() -> Unit = {
        CustomButton(label = "Simpan", onClick = {}, tooltip = "Tombol utama")
        CustomOutlinedButton(label = "Cetak", onClick = {}, tooltip = "Tombol sekunder")
        CustomButton(label = "Hapus", onClick = {}, variant = CustomButtonVariant.Danger, tooltip = "Aksi merusak selalu Danger")
        CustomButton(label = "Simpan", onClick = {}, enabled = false, tooltip = "Nonaktif")
    }

    /**
     * The enabled and disabled icon buttons each carry their own `contentDescription`.
     */
    internal val iconButtonStates: @Composable RowScope.() -> Unit = {
        CustomIconButton(imageVector = Icons.Default.Settings, onClick = {}, contentDescription = "Contoh ikon-tombol", tooltip = "Istirahat — kursor tangan saat di-hover")
        CustomIconButton(imageVector = Icons.Default.Close, onClick = {}, contentDescription = "Contoh ikon-tombol nonaktif", enabled = false, tooltip = "Nonaktif")
    }

    internal val sidebarPreview: @Composable RowScope.() -> Unit = {
        // Tinggi cukup untuk lima item sidebar
        Box(modifier = Modifier.weight(1f).height(DesktopMetrics.sidebarItemH * 5)) {
            // "Transaksi" must match an id in `grupContohGaleri()` for an item to show as
            // selected.
            DesktopSidebar(grupContohGaleri(), selectedId = "Transaksi", collapsed = false)
        }
    }

    internal val menuBarTrailing: @Composable RowScope.() -> Unit = {
        CustomIconButton(imageVector = Icons.Default.Settings, onClick = {}, contentDescription = "Contoh kontrol kanan menu bar", tooltip = "Kontrol kanan menu bar")
    }

    internal val menuBarPreview: @Composable RowScope.() -> Unit = {
        Box(modifier = Modifier.weight(1f)) {
            // `menuBarTrailing` is passed as the trailing slot and is read when this lambda is
            // composed.
            DesktopMenuBar(title = "SolleRo", trailing = menuBarTrailing)
        }
    }
}
