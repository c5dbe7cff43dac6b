/*
 * Applies scale-based size limits and the always-on-top flag to the monitor window. After 200 ms
 * it compares the window's real pixel-per-dp ratio with the expected scale and recomputes the
 * geometry when they differ. It then pins the window to the bottom-right.
 */
package snr.keikopos.monitor

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import java.awt.Dimension
import kotlin.math.abs
import kotlinx.coroutines.delay

suspend fun syncMonitorWindowSize(
    geometri: GeometriMonitor,
    scope: FrameWindowScope,
    windowState: WindowState,
) {
    runCatching {
        // Uses scale 1 when the scale is non-finite, zero or negative.
        val s = geometri.skala.takeIf { abs(it).isFinite() && it > 0f } ?: 1f
        // At scale 1.5 the minimum is 570x840 px and the maximum is 1140x1500 px.
        scope.window.minimumSize = Dimension((380 * s).toInt(), (560 * s).toInt())
        scope.window.maximumSize = Dimension((760 * s).toInt(), (1000 * s).toInt())
        scope.window.isAlwaysOnTop = MonitorWindowManager.selaluDiAtas
    }

    // Pauses 200 ms before reading the window's pixel width.
    delay(200)

    // Hitung ulang geometri bila skala nyata jendela menyimpang lebih dari 5% dari skala monitor.
    runCatching {
        val lebarStateDp = windowState.size.width.value
        // Pixel width divided by dp width, so 600 px over 400 dp gives 1.5.
        val skalaNyata = if (lebarStateDp > 0f) scope.window.width / lebarStateDp else geometri.skala

        // With an expected scale of 1.25, a measured 1.5 deviates by 20% and triggers a recompute.
        val menyimpang = !skalaNyata.isFinite() || skalaNyata <= 0f ||
                kotlin.math.abs(skalaNyata - geometri.skala) / geometri.skala > 0.05f

        if (menyimpang) {
            val baru = hitungGeometriLayar(scope.window.graphicsConfiguration)
            windowState.size = DpSize(baru.lebarDp.dp, baru.tinggiDp.dp)
            windowState.position = WindowPosition(baru.xDp.dp, baru.yDp.dp)
            // Sets the pixel size directly as dp times scale, with at least 1 px per side.
            scope.window.setSize(
                (baru.lebarDp * baru.skala).toInt().coerceAtLeast(1),
                (baru.tinggiDp * baru.skala).toInt().coerceAtLeast(1),
            )
        }
        // Runs whether or not the geometry was recomputed.
        tempelKananBawah(scope.window)
    }
}
