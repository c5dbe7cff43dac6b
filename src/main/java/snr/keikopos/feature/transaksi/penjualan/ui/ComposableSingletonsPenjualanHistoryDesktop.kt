/*
 * Keeps one shared composable that draws a history grid cell by passing each item and column to
 * SelPenjualan.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.Composable
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.models.JualHeadModel

internal object ComposableSingletonsPenjualanHistoryDesktop {
    val lambda1: @Composable (JualHeadModel, DataGridColumn) -> Unit = { item, kolom ->
        SelPenjualan(item, kolom)
    }
}
