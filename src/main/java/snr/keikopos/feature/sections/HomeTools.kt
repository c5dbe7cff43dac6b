/*
 * Shows PembelianScreen as tab content, closing through DocTabs.closeScreen(tabId).
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen

@Composable
fun PembelianToolTab(tabId: String) {
    // Keying remember on tabId keeps one lambda across recompositions and rebuilds it only when
    // tabId changes.
    val onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } }
    PembelianScreen(onClose = onClose)
}
