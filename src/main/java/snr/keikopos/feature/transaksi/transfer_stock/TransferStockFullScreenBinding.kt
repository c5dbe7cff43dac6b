package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/** Full-screen host for the transfer stock screen; going back pops it from the navigator. */
class TransferStockFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground { TransferStockScreen(onBack = { nav.pop() }) }
    }
}
