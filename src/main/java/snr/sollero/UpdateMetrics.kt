package snr.sollero

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.FrameWindowScope
import kotlin.jvm.internal.Ref
import snr.keikopos.desktop.AppWindowMetrics

/**
 * Catat letak dan ukuran jendela [thisWindow], dibatasi area layar yang tersedia
 * ([availableWidth] × [availableHeight]): [appWindowMetrics] dalam satuan layar, [appWindowSize]
 * dalam dp ([density] satuan layar per dp). [metrikPertama] turun setelah catatan pertama.
 */
fun updateMetrics(
    metrikPertama: Ref.BooleanRef,
    thisWindow: FrameWindowScope,
    availableWidth: Int,
    availableHeight: Int,
    appWindowSize: MutableState<DpSize>,
    density: Float,
    appWindowMetrics: MutableState<AppWindowMetrics>,
) {
    val w = thisWindow.window
    val lebar = minOf(w.width, availableWidth)
    val tinggi = minOf(w.height, availableHeight)
    appWindowMetrics.value = AppWindowMetrics(w.x, w.y, lebar, tinggi)
    appWindowSize.value = DpSize((lebar / density).dp, (tinggi / density).dp)
    metrikPertama.element = false
}
