/*
 * Wraps three report screens as tab contents, and one of them under two modes. Each tab passes a
 * close callback that calls DocTabs.closeScreen with that tab's own tabId, remembered per tabId.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.feature.laporan.diskoverride.DiskonOverrideScreen
import snr.keikopos.feature.laporan.ppn.PpnReportScreen
import snr.keikopos.feature.laporan.ppn.PpnReportType
import snr.keikopos.feature.laporan.voidlog.VoidLogScreen
import snr.keikopos.feature.tabs.DocTabs

@Composable
fun VoidLogTab(tabId: String) {
    val onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } }
    VoidLogScreen(onClose = onClose)
}

@Composable
fun DiskonOverrideTab(tabId: String) {
    val onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } }
    DiskonOverrideScreen(onClose = onClose)
}

@Composable
fun PpnKeluaranTab(tabId: String) {
    val onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } }
    // Shares PpnReportScreen with PpnMasukanTab, and only the PpnReportType argument differs.
    PpnReportScreen(
        type    = PpnReportType.KELUARAN,
        onClose = onClose
    )
}

@Composable
fun PpnMasukanTab(tabId: String) {
    val onClose = remember(tabId) { { DocTabs.closeScreen(tabId) } }
    // MASUKAN picks the other variant of the same report screen.
    PpnReportScreen(
        type    = PpnReportType.MASUKAN,
        onClose = onClose
    )
}
