/*
 * Voyager screen that shows PecahStockScreen over the shared gradient background; back pops this
 * screen, and a missing navigator throws on first composition.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PecahStockFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            PecahStockScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
