/*
 * Opens the Android sales screen full-screen for entering a sales order. It builds a view model in
 * ORDER mode with an optional order number and forwards an optional faktur callback, and back pops
 * the navigator.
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

class SalesOrderAndroidFullScreenBinding(
    @Transient private val orderNo: String? = null,
    @Transient private val onCreateFaktur: (() -> Unit)? = null
) : Screen {
    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // A null orderNo is passed on as is, together with TrxMode.ORDER.
        val viewModel: PenjualanViewModel = rememberPenjualanViewModel(
            orderNo = orderNo,
            typeTransaksi = PenjualanState.TrxMode.ORDER
        )
        CommonGradientBackground {
            PenjualanAndroidScreen(
                onBack = { navigator.pop() },
                onCreateFaktur = onCreateFaktur,
                viewModelExisting = viewModel
            )
        }
    }
}
