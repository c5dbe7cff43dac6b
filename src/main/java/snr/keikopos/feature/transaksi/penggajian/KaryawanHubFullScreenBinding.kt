/*
 * Hosts KaryawanHubScreen as a full-screen Voyager destination whose back action returns to the
 * previous screen.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class KaryawanHubFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is provided in the composition.
        val navigator = LocalNavigator.currentOrThrow
        KaryawanHubScreen(onBack = { navigator.pop() })
    }
}
