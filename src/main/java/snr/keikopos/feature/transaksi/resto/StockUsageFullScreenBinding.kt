/*
 * Voyager screen that shows the stock usage composable and pops itself off the current navigator
 * when back is requested.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class StockUsageFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws if no Voyager Navigator is present in composition.
        val navigator = LocalNavigator.currentOrThrow
        StockUsageScreen(onBack = { navigator.pop() })
    }
}
