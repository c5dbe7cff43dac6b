/*
 * Shows the price-label print content inside the shared gradient background as a Voyager screen,
 * where a back request pops this screen.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.LabelHargaPrintScreen

/**
 * Versi full-screen untuk Label Harga dengan background gradien.
 */
class LabelHargaPrintFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws when no Voyager Navigator is provided, so this screen must be shown through one.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Keyed on navigator, the back lambda stays the same across recompositions.
            LabelHargaPrintScreen().ContentBody(
                onBackRequested = remember(navigator) { { navigator.pop() } }
            )
        }
    }
}
