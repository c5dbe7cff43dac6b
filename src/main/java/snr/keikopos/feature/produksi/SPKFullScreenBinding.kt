/*
 * A Voyager Screen that shows SPKScreen over the shared gradient background and routes its back
 * action to the navigator.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class SPKFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is in the composition, so this screen must run
        // inside one.
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            SPKScreen(onPop = {
                nav.pop()
            })
        }
    }
}
