/*
 * Hosts one OS window per open Penjualan id. The host reads PenjualanWindowManager's state list,
 * so opening or closing a window recomposes it. Each window gets an initial tiled position and
 * size, and each window's screen receives its own windowId. Closing a window by either route
 * removes its id, which drops that Window from composition.
 */
package snr.keikopos.desktop

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import java.awt.Rectangle
import java.awt.Toolkit
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.ProvideSolleRoTheme
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.global.CommonGradientBackground

/**
 * Jendela kerja Penjualan yang terbuka di [PenjualanWindowManager], masing-masing dengan
 * keranjangnya sendiri, ditata berdampingan di layar ([hitungTileJendelaKerja]).
 */
@Composable
fun PenjualanWindowHost() {
    // The copy is taken while reading the state list, so changes to it recompose the host.
    val ids = PenjualanWindowManager.openWindowIds.toList()
    // The screen size is read once per host composition.
    val layar = remember { Toolkit.getDefaultToolkit().screenSize }
    ids.forEachIndexed { urutan, windowId ->
        key(windowId) {
            // The tile is recomputed when this window's position in the list or the window count
            // changes.
            val p = remember(urutan, ids.size) {
                hitungTileJendelaKerja(urutan, ids.size, null, Rectangle(0, 0, layar.width, layar.height))
            }
            // The values passed here are only the initial state. A window that is already open
            // keeps its place when the tiles are later recomputed. Height is at least 600.
            val state = rememberWindowState(
                position = WindowPosition(p.x.dp, p.y.dp),
                size = DpSize(p.width.coerceAtLeast(MIN_LEBAR_JENDELA).dp, p.height.coerceAtLeast(600).dp),
            )
            // The title bar's close and the screen's onBack both lead to closeWindow, which also
            // clears the window's cart count.
            Window(
                onCloseRequest = { PenjualanWindowManager.closeWindow(windowId) },
                title = "Penjualan #$windowId",
                state = state,
            ) {
                ProvideSolleRoTheme {
                    // The screen reads the session manager and repository switcher through these
                    // locals.
                    CompositionLocalProvider(
                        LocalSessionManager provides SessionManager.getInstance(),
                        LocalRepositorySwitcher provides RepositoryHelper.switcher,
                    ) {
                        CommonGradientBackground(Modifier.fillMaxSize()) {
                            // windowId keeps each screen's cart separate from the other windows'.
                            PenjualanScreen(onBack = { PenjualanWindowManager.closeWindow(windowId) }, windowId = windowId)
                        }
                    }
                }
            }
        }
    }
}
