/*
 * Shows RekananScreen as a Voyager screen on the shared gradient background, and gives it a back
 * action that pops the current navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class RekananFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // The lambda is remembered per navigator, so the same instance is passed to
            // RekananScreen across recompositions.
            val onBack = remember<() -> Unit>(navigator) { { navigator.pop() } }
            RekananScreen(onBack)
        }
    }
}
