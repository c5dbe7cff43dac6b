/*
 * Shows the mechanic screen full-screen on the shared gradient background, and its back action
 * pops this screen off the Voyager navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class MekanikFullScreenBinding : Screen{
    @Composable
    override fun Content() {
        // currentOrThrow fails when no navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground{
            MekanikScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
