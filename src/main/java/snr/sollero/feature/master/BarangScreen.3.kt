package snr.sollero.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.sollero.global.CustomOutlinedButton
import snr.sollero.theme.KeikoTheme

/**
 * Action buttons container dengan tooltip.
 * Menggunakan weight(1f) agar tombol selalu sama lebar.
 */
@Composable
private fun BoxWithConstraintsScope.BarangActionButtons(
    currentTipeUsaha: String,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>
) {
    data class Act(
        val label: String,
        val est: Dp,
        val icon: ImageVector,
        val color: Color,
        val tooltip: String,
        val onClick: () -> Unit
    )

    // Used both when packing rows and as the real gap in Row and Column, so the estimate matches
    // the layout.
    val spacing = 8.dp

    // Rough width estimate of a button, used to decide how many buttons fit on one row
    fun estimateWidth(text: String): Dp {
        val basePadding = 32.dp
        val iconSize = 18.dp
        val iconTextGap = 6.dp
        val charWidth = 8.dp

        // Example: "VARIAN" is 6 chars, so 48dp of text plus 56dp of padding, icon and gap gives
        // 104dp. "CETAK BARCODE" gives 160dp.
        val textWidth = charWidth * text.length

        return basePadding + iconSize + iconTextGap + textWidth
    }

    val acts = buildList {
        // F&B shows only MULTI PRICE and CETAK BARCODE.
        if (currentTipeUsaha != "F&B") {
            add(
                Act(
                    label = "VARIAN",
                    est = estimateWidth("VARIAN"),
                    icon = Icons.Filled.SwapVert,
                    color = KeikoTheme.extraColors.iosGreen,
                    tooltip = "Kelola varian barang (ukuran, warna, dll)",
                    onClick = remember { { showVarian.value = true } }
                )
            )
            add(
                Act(
                    label = "UNIT",
                    est = estimateWidth("UNIT"),
                    icon = Icons.Filled.Straighten,
                    color = KeikoTheme.extraColors.iosTeal,
                    tooltip = "Kelola satuan dan konversi unit barang",
                    onClick = remember { { showUnit.value = true } }
                )
            )
        }
        add(
            Act(
                label = "MULTI PRICE",
                est = estimateWidth("MULTI PRICE"),
                icon = Icons.AutoMirrored.Filled.Label,
                color = KeikoTheme.extraColors.iosOrange,
                tooltip = "Atur harga multi-tier per customer type",
                onClick = remember { { showMultiPrice.value = true } }
            )
        )
        add(
            Act(
                label = "CETAK BARCODE",
                est = estimateWidth("CETAK BARCODE"),
                icon = Icons.Filled.QrCode,
                color = KeikoTheme.extraColors.iosGreen,
                tooltip = "Cetak label barcode untuk barang ini",
                onClick = remember { { showBarcodeDialog.value = true } }
            )
        )
    }

    val rows = mutableListOf<List<Act>>()
    var currentRow = mutableListOf<Act>()
    var currentWidth = 0.dp

    for (a in acts) {
        // Spacing is counted only between buttons, never before the first one in a row.
        val w = if (currentRow.isEmpty()) a.est else (a.est + spacing)

        // A full row wraps only when it already holds a button, so a button wider than maxWidth
        // still gets a row of its own and no row is ever empty.
        if (currentRow.isNotEmpty() && (currentWidth + w) > maxWidth) {
            rows.add(currentRow)
            currentRow = mutableListOf(a)
            // The new row starts with this button's width alone, with no leading spacing.
            currentWidth = a.est
        } else {
            currentRow.add(a)
            currentWidth += w
        }
    }

    // Adds the last row, which the loop never flushes. MULTI PRICE and CETAK BARCODE are always
    // added, so there is always at least one row.
    if (currentRow.isNotEmpty()) {
        rows.add(currentRow)
    }

    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
        for (rowActs in rows) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing),
                verticalAlignment = Alignment.Top
            ) {
                for (a in rowActs) {
                    CustomOutlinedButton(
                        text = a.label,
                        onClick = a.onClick,
                        modifier = Modifier.weight(1f),
                        icon = a.icon,
                        iconTint = a.color,
                        tooltip = a.tooltip
                    )
                }
            }
        }
    }
}
