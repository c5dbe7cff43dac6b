/*
 * Shows the EDC screen as a navigator screen on the shared gradient background, with a back action
 * that pops this screen off the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class EDCFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Remembered per navigator so the same lambda instance is passed across
            // recompositions.
            val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
            EDCScreen(onBack)
        }
    }
}
