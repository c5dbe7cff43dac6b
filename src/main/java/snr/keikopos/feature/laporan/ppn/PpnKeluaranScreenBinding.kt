/*
 * Hosts the shared PPN report composable as a Voyager destination with a fixed report type.
 */
package snr.keikopos.feature.laporan.ppn

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Shows the PPN report screen in KELUARAN mode; back pops this screen from the Voyager navigator.
 */
class PpnKeluaranScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Remembering the back lambda per navigator passes the same instance on each
                // recomposition until the navigator changes.
                PpnReportScreen(
                    type = PpnReportType.KELUARAN,
                    onBack = remember(navigator) { { navigator.pop() } }
                )
            }
        }
    }
}
