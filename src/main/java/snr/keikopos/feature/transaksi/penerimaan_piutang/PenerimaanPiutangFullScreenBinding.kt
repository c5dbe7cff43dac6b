/*
 * Voyager screen that shows PenerimaanPiutangScreen inside ResponsiveScaleBox and
 * CommonGradientBackground. Its back action pops this screen off the navigator stack.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class PenerimaanPiutangFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no navigator is in the composition, so this screen must be
        // shown through a Voyager navigator.
        val navigator = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                PenerimaanPiutangScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
