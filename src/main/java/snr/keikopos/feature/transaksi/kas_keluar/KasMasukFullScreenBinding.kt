/*
 * Shows KasMasukScreen as a Voyager Screen, scaled responsively over a gradient background, and
 * pops the navigator when the screen calls onDismiss.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class KasMasukFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is present in composition, so this screen
        // must be pushed through one.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                KasMasukScreen(
                    onDismiss = {
                        navigator.pop()
                    }
                )
            }
        }
    }
}
