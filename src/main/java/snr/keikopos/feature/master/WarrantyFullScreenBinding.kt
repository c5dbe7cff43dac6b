/*
 * Voyager screen that shows WarrantyScreen inside CommonGradientBackground, with its back action
 * popping the current entry off the navigator stack.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class WarrantyFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Mengambil stack navigasi
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Keyed on navigator, so the same lambda is reused across recompositions until the
            // navigator changes.
            val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
            WarrantyScreen(onBack = onBack)
        }
    }
}
