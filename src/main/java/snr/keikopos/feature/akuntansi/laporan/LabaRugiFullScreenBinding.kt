/*
 * Wraps LabaRugiScreen as a Voyager Screen, drawn over CommonGradientBackground.
 */
package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class LabaRugiFullScreenBinding() : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails when no Voyager navigator is provided, so this screen must be shown
        // inside one; back then pops it.
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            LabaRugiScreen(onBack = { nav.pop() })
        }
    }
}
