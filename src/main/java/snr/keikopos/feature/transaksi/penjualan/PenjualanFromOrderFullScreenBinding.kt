/*
 * Voyager screen that opens the sales screen for an existing order. It builds the sales view model
 * in TRX mode, with the order number as the transaction number, and shows it on the gradient
 * background.
 */
package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlin.jvm.Transient
import snr.keikopos.global.CommonGradientBackground

class PenjualanFromOrderFullScreenBinding(
    private val noOrder: String
) : Screen {

    @Composable
    override fun Content() {
        // Throws when this screen is shown outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        val viewModel = rememberPenjualanViewModel(
            mode = PenjualanState.TrxMode.TRX,
            trxNo = noOrder
        )

        CommonGradientBackground {
            // Back pops the navigator. The lambda is remembered per navigator, so recompositions
            // reuse it.
            PenjualanScreen(
                onBack = remember(navigator) { { navigator.pop() } },
                viewModel = viewModel
            )
        }
    }
}
