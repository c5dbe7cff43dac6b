/*
 * Shows the service ticket screen as a Voyager screen over the shared gradient background, and
 * pops the navigator when that screen asks to go back.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ServiceTicketFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws unless this screen is shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ServiceTicketScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
