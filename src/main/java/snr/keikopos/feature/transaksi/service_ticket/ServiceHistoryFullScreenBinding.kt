/*
 * Voyager screen that shows ServiceHistoryScreen on the shared gradient background, where back
 * pops this screen off the navigator stack.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ServiceHistoryFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no navigator is provided in the composition.
        val navigator   = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ServiceHistoryScreen(onBack = { navigator.pop() })
        }
    }
}
