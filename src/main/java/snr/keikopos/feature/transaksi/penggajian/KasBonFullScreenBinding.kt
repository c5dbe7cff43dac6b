/*
 * Hosts KasBonScreen as a full-screen Voyager destination, drawn inside CommonGradientBackground,
 * with the back action popping it off the navigator stack.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class KasBonFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails when this screen is shown outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            KasBonScreen(onBack = { navigator.pop() })
        }
    }
}
