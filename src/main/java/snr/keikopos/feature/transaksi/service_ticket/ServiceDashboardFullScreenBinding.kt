/*
 * Shows the service dashboard full screen on the shared gradient background, and pops this screen
 * from the navigator when the dashboard reports a back action.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/**
 * Entry point fullscreen ke dashboard servis.
 *
 * Dibungkus dengan [CommonGradientBackground].
 */
class ServiceDashboardFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws if this screen is composed outside a Voyager navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Going back pops this screen, returning to whatever screen pushed it.
            ServiceDashboardScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
