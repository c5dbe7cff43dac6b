/*
 * A Voyager screen that shows DiagnostikScreen on the shared gradient background, with its back
 * action popping this screen off the current navigator.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class DiagnostikFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            DiagnostikScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
