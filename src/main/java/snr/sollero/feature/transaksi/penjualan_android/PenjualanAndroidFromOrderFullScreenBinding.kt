/*
 * Opens the Android sales screen full-screen for an existing order number. It builds a view model
 * in TRX mode with that number as its reference and hands it to PenjualanAndroidScreen, and back
 * pops the navigator.
 */
package snr.sollero.feature.transaksi.penjualan_android

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.sollero.feature.transaksi.penjualan.PenjualanState
import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.rememberPenjualanViewModel
import snr.sollero.global.CommonGradientBackground

class PenjualanAndroidFromOrderFullScreenBinding(
    @Transient private val noOrder : String) : Screen {
    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // The order number goes in as noRef with TrxMode.TRX, unlike the sales order screen, which
        // passes it as orderNo with ORDER mode.
        val viewModel : PenjualanViewModel = rememberPenjualanViewModel(
            typeTransaksi = PenjualanState.TrxMode.TRX,
            noRef = noOrder)
        CommonGradientBackground {
            // Passing viewModelExisting gives the screen the view model built here, with the mode
            // and reference set above.
            PenjualanAndroidScreen(
                onBack = { navigator.pop() },
                viewModelExisting = viewModel
            )
        }
    }
}
