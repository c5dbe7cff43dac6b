/*
 * Shows ReturJualScreen as a Voyager screen on the common gradient background, with back popping
 * this screen from the current navigator.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ReturJualFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // The back lambda is remembered per navigator, so recompositions reuse one instance.
            ReturJualScreen(
                onBack = remember(navigator) { { navigator.pop() } }
            )
        }
    }
}
