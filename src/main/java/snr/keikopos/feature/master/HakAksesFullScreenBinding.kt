/*
 * Shows HakAksesScreen as a Voyager screen over the shared gradient background, and pops this
 * screen off the navigator stack when it calls back.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class HakAksesFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails at composition if no Voyager navigator is provided above this
        // screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            // Keyed on navigator, so the same back lambda is kept across recompositions and
            // rebuilt only if the navigator changes.
            val onBackCallback: () -> Unit = remember(navigator) { { navigator.pop() } }
            HakAksesScreen(onBack = onBackCallback)
        }
    }

}
