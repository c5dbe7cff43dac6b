/*
 * Shows the operational-cost screen as a Voyager Screen inside a scaling box and gradient
 * background, with its back action popping the navigator.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.CommonGradientBackground

/*
 * Binding Voyager layar penuh untuk screen Biaya Operasional.
 */

class BiayaOperasionalFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator is in the composition, so this screen
        // must be shown through a Navigator.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // Back removes this screen from the navigator stack, returning to whatever screen
                // pushed it.
                BiayaOperasionalScreen(
                    onBack = { navigator.pop() },
                )
            }
        }
    }
}
