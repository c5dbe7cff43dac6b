/*
 * Shows the chart-of-accounts screen as a Voyager screen on the shared gradient background, with
 * its back action popping the current navigator.
 */
package snr.keikopos.feature.akuntansi.coa

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class CoAFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Remembered per navigator, so CoAScreen keeps the same lambda across recompositions.
            val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
            CoAScreen(onBack)
        }
    }
}
