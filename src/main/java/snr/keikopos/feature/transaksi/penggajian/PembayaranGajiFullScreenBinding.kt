/*
 * Wraps the salary payment screen as a Voyager Screen over the shared gradient background, and
 * makes its back action pop the current navigator.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/**
 * Layar pembayaran gaji sebagai Voyager Screen; tutup = pop dari navigator.
 */
class PembayaranGajiFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator hosts this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            PembayaranGajiScreen(onBack = { navigator.pop() })
        }
    }
}
