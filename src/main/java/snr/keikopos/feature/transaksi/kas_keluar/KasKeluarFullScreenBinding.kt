/*
 * Shows the cash-out screen as a Voyager screen, inside a responsive scaling box and a gradient
 * background, and makes its back action pop this screen off the navigator.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class KasKeluarFullScreenBinding() : Screen {
    @Composable
    override fun Content() {
        // Throws if no Voyager navigator is provided, so this screen must be pushed onto a
        // Navigator.
        val navigator = LocalNavigator.currentOrThrow
        
        ResponsiveScaleBox {
            CommonGradientBackground {
                // Remembering the onBack lambda keyed on navigator keeps the same instance across
                // recompositions, and makes a new one only when the navigator changes.
                KasKeluarScreen(
                    onBack = remember(navigator) {
                        {
                            navigator.pop()
                        }
                    }
                )
            }
        }
    }
}
