/*
 * Shows CekJurnalScreen on a gradient background as a Voyager screen whose back action pops it off
 * the navigator.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.CekJurnalScreen

/**
 * Cek Jurnal Binding
 */
class CekJurnalFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws unless composed inside a Voyager Navigator.
        val voyagerNavigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Remembered per navigator, so recompositions reuse one back lambda.
            CekJurnalScreen(
                onBack = remember(voyagerNavigator) { { voyagerNavigator.pop() } }
            )
        }
    }
}
