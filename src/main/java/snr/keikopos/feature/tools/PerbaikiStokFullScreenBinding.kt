/*
 * Voyager screen that shows PerbaikiStokScreen on a CommonGradientBackground, where going back
 * pops the current navigator.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class PerbaikiStokFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow throws if no navigator is provided to the composition.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Keying on navigator gives onBack the same lambda instance across recompositions
            // until the navigator changes.
            val onBack: () -> Unit = remember(navigator) {
                    { navigator.pop() }
            }

            PerbaikiStokScreen(onBack = onBack)
        }
    }
}
