/*
 * Wraps ReturBeliScreen as a Voyager Screen drawn inside CommonGradientBackground, so that its
 * back action pops this screen off the current navigator's stack.
 */
package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ReturBeliFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Keying remember on navigator keeps one onBack lambda across recompositions, and
            // builds a new one only if the navigator changes.
            ReturBeliScreen(onBack = remember(navigator) { { navigator.pop() } })
        }
    }
}
