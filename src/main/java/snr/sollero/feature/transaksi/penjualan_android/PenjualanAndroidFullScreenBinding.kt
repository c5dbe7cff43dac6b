package snr.sollero.feature.transaksi.penjualan_android

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.sollero.global.CommonGradientBackground

/**
 * Opens the sales screen with a new view model; the default onCartChanged ignores cart changes.
 */
class PenjualanAndroidFullScreenBinding(
    @Transient private val onCartChanged: (Boolean) -> Unit = {}) : Screen {
    override val key: ScreenKey
        get() = super.key

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            PenjualanAndroidScreen(
                onBack = { navigator.pop() },
                onCartChanged = onCartChanged
            )
        }
    }
}
