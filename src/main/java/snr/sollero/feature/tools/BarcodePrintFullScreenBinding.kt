/*
 * Shows the barcode print body as a full-screen Voyager screen on the common gradient background,
 * and its back action pops this screen.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.BarcodePrintScreen

class BarcodePrintFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws unless this screen is shown inside a Voyager navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            BarcodePrintScreen().ContentBody(
                onBack = { navigator.pop() },
            )
        }
    }
}
