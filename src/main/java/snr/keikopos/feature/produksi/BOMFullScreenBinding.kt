package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/**
 * Screen Voyager yang membungkus BOMScreen secara full-screen
 * sehingga navigasi berjalan lewat Voyager Navigator.
 */
class BOMFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator is provided, so this screen must be
        // shown inside one.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Back pops this screen off the Voyager stack.
            BOMScreen(onBack = { navigator.pop() })
        }
    }
}
