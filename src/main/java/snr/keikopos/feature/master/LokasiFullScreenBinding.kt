/*
 * Hosts LokasiScreen as a full-screen Voyager destination, drawn inside the shared gradient
 * background.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

import snr.keikopos.global.CommonGradientBackground

class LokasiFullScreenBinding : Screen {
    @Composable override fun Content() {
        // currentOrThrow fails when no navigator is provided, so this screen must be shown from
        // within a Voyager navigator.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            LokasiScreen(onBack = { navigator.pop() })
        }
    }
}
