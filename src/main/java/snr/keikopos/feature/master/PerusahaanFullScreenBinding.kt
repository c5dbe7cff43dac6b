/*
 * Shows PerusahaanScreen full-screen inside the shared gradient background as a Voyager screen,
 * and wires its back action to pop this screen off the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PerusahaanFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided, so this screen must be shown from
        // inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Memberikan fungsi kembali ke Perusahaan Screen
            PerusahaanScreen(
                onBackPress = { navigator.pop() }
            )
        }
    }
}
