/*
 * Hosts the payroll screen as a Voyager screen inside the shared gradient background, and its back
 * action pops this screen off the navigator stack.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/** Layar penggajian penuh; tombol kembali menutup layar lewat navigator. */
class GajiFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is in the composition, so this screen must be shown through a
        // Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            GajiScreen(onBack = { navigator.pop() })
        }
    }
}
