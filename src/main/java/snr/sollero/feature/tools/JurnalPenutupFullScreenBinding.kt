/*
 * A Voyager screen that shows JurnalPenutupScreen on the shared gradient background. Its back
 * action pops this screen from the current navigator, and currentOrThrow throws when no navigator
 * is provided.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.sollero.global.CommonGradientBackground

class JurnalPenutupFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            JurnalPenutupScreen(onBackClick = { navigator.pop() })
        }
    }
}
