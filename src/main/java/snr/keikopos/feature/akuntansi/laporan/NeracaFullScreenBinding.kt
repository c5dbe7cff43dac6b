/*
 * Shows NeracaScreen as a full-screen Voyager destination over the shared gradient background; its
 * back action pops this screen off the stack.
 */
package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class NeracaFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // Throws unless a Navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            NeracaScreen(onBack = { navigator.pop() })
        }
    }
}
