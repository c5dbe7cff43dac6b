/*
 * Recomputes window metrics whenever the AWT window is resized or moved. Both callbacks pass the
 * same constructor values to updateMetrics. The flag, the available area, the density and the two
 * Compose states are fixed when the listener is created.
 */
package snr.sollero

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.FrameWindowScope

import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

import kotlin.jvm.internal.Ref

import snr.keikopos.desktop.AppWindowMetrics

/**
 * metrikPertama is a shared reference, so a change made to it during one event is seen by the
 * caller and by later events.
 */
class WindowSizeListener(
    private val metrikPertama: Ref.BooleanRef,
    private val thisWindow: FrameWindowScope,
    private val availableWidth: Int,
    private val availableHeight: Int,
    private val appWindowSize: MutableState<DpSize>,
    private val density: Float,
    private val appWindowMetrics: MutableState<AppWindowMetrics>
) :
    ComponentAdapter() {
    override fun componentResized(e: ComponentEvent?) {
        updateMetrics(
            metrikPertama,
            thisWindow,
            availableWidth,
            availableHeight,
            appWindowSize, density,
            appWindowMetrics
        )
    }

    override fun componentMoved(e: ComponentEvent?) {
        updateMetrics(
            metrikPertama,
            thisWindow,
            availableWidth,
            availableHeight,
            appWindowSize, density,
            appWindowMetrics
        )
    }
}
