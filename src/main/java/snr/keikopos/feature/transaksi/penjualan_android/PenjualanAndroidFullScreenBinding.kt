/*
 * Shows the sales screen as a full-screen Voyager destination on a gradient background, and
 * reports to a callback whether the cart has items. Content gets the navigator and the view model.
 * It works out a boolean from the cart items and passes it to onCartChanged through an effect.
 * Back pops the navigator.
 */
package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.penjualan.rememberPenjualanViewModel

class PenjualanAndroidFullScreenBinding(
    @Transient private val onCartChanged: (Boolean) -> Unit = {}) : Screen {
    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // Layar penjualan yang dibangun (layar Android-nya tidak ada); isi keranjang dilaporkan ke onCartChanged.
        val viewModel = rememberPenjualanViewModel() ?: return
        val berisi = viewModel.state.cartItems.isNotEmpty()
        // Keyed on the boolean, the effect runs on first composition and again only when the cart
        // switches between empty and non-empty, not on every item change.
        LaunchedEffect(berisi) { onCartChanged(berisi) }
        CommonGradientBackground {
            PenjualanScreen(
                onBack = { navigator.pop() },
                viewModel = viewModel
            )
        }
    }
}
