/*
 * Opens one desktop window per id in RestoOrderWindowManager.openWindowIds and tiles each among
 * the open order windows, using the parent app bounds or the screen. RestoOrderWindowHost works
 * out a pixel placement from each window's index and the window count, then turns it into dp for
 * the initial window state. RestoOrderWindowContent provides the session, repository switcher and
 * wide-screen locals to a Navigator rooted at RestoOrderFullScreenBinding. The frame's close
 * button and the screen's onClose both call closeWindow with the same id. After composition, an
 * effect sets the icons, applies the placement in pixels and brings the window to the front.
 */
package snr.keikopos.desktop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberWindowState
import cafe.adriel.voyager.navigator.Navigator
import java.awt.Image
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import snr.keikopos.ProvideSolleRoTheme
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.transaksi.resto.RestoOrderFullScreenBinding
import snr.keikopos.global.AppState
import snr.keikopos.global.localIsWideScreen

@Composable
fun RestoOrderWindowHost(
    appMetricsState: State<AppWindowMetrics?>? = null,
    appWindowSize: State<DpSize>? = null
) {
    // Looping over a toList copy means a closeWindow call that changes the manager's list cannot
    // disturb this iteration.
    val openWindowIds = openWindowIdsSnapshot()
    // key(windowId) ties each window's remembered state to its id, so closing one window does not
    // hand its state to the next window in the list.
    for (windowId in openWindowIds) key(windowId) {
        // Uses the index in the live list, or 0 if the id is no longer there. The count is held at
        // 1 or more so the tiling never gets zero.
        val urutan = RestoOrderWindowManager.openWindowIds.indexOf(windowId).takeIf { it >= 0 } ?: 0
        val jumlah = RestoOrderWindowManager.openWindowIds.size.coerceAtLeast(1)
        val metrics = appMetricsState?.value
        val layarPx = remember { Toolkit.getDefaultToolkit().screenSize }
        // The placement is recomputed only when index, count, parent metrics or screen size
        // change. For example, opening a third window changes jumlah from 2 to 3 and re-tiles the
        // existing windows.
        val penempatan = remember(urutan, jumlah, metrics, layarPx.width, layarPx.height) {
            hitungTileJendelaKerja(
                urutan = urutan,
                jumlah = jumlah,
                induk = metrics?.let { Rectangle(it.x, it.y, it.width, it.height) },
                layar = Rectangle(0, 0, layarPx.width, layarPx.height)
            )
        }

        val density = LocalDensity.current
        // The placement is in pixels, and Compose window state takes dp, so the current density
        // converts it.
        val ukuranAwal = with(density) {
            DpSize(
                width = penempatan.width.toDp(),
                height = penempatan.height.toDp()
            )
        }
        val posisiAwal = with(density) {
            WindowPosition(
                x = penempatan.x.toDp(),
                y = penempatan.y.toDp()
            )
        }
        // These values only seed the state. Later placement changes reach the frame through the
        // LaunchedEffect keyed on penempatan.
        val state = rememberWindowState(
            position = posisiAwal,
            size = ukuranAwal
        )
        Window(
            onCloseRequest = {
                RestoOrderWindowManager.closeWindow(windowId)
            },
            state = state,
            title = "Order Restoran"
        ) {
            RestoOrderWindowContent(
                penempatan = penempatan,
                windowId = windowId,
                windowScope = this
            )
        }
    }
}

private fun openWindowIdsSnapshot(): List<Int> = RestoOrderWindowManager.openWindowIds.toList()

@Composable
private fun RestoOrderWindowContent(
    penempatan: PenempatanJendela,
    windowId: Int,
    windowScope: FrameWindowScope
) {

    val sessionManager = SessionManager.getInstance()
    val switcherAktif by AppState.switcherAktifState
    // A live switcher from AppState wins. Otherwise RepositoryHelper.switcher is read once per
    // dbSwitcherEpoch value, so bumping the epoch reads it again.
    val repositorySwitcher = switcherAktif ?: remember(AppState.dbSwitcherEpoch) {
        RepositoryHelper.switcher
    }
    val isWideScreen by AppState.isWideScreenState

    CompositionLocalProvider(
        LocalSessionManager provides sessionManager,
        LocalRepositorySwitcher provides repositorySwitcher,
        localIsWideScreen provides isWideScreen
    ) {
        ProvideSolleRoTheme {
            Navigator(RestoOrderFullScreenBinding(onClose = {
                RestoOrderWindowManager.closeWindow(windowId)
            }))
        }
    }

    val window = windowScope.window
    // Restarts whenever the AWT window or the placement changes, and sets the newest pixel bounds
    // directly on the frame.
    LaunchedEffect(window, penempatan) {
        try {
            // Icon set with a blank 16px entry; only the blank icon is used when the resource is missing.
            try {
                val transparentIcon = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
                val iconStream = Thread.currentThread().contextClassLoader.getResourceAsStream("app_icon.png")
                if (iconStream != null) {
                    val fullIcon = iconStream.use { ImageIO.read(it) }
                    window.iconImages = listOf(
                        transparentIcon,
                        fullIcon.getScaledInstance(32, 32, Image.SCALE_SMOOTH),
                        fullIcon.getScaledInstance(48, 48, Image.SCALE_SMOOTH),
                        fullIcon.getScaledInstance(128, 128, Image.SCALE_SMOOTH)
                    )
                } else {
                    window.iconImage = transparentIcon
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            window.setSize(penempatan.width, penempatan.height)
            window.setLocation(penempatan.x, penempatan.y)
            // Raises and focuses the window so a newly opened or re-tiled order window is not left
            // behind the main app.
            window.toFront()
            window.requestFocus()
        } catch (_: Throwable) {
        }
    }
}
