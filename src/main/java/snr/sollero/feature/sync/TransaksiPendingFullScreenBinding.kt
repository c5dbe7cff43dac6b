/*
 * Voyager screen that wraps TransaksiPendingScreen in CommonGradientBackground and pops itself off
 * the navigator when the passed lambda is invoked.
 */
package snr.sollero.feature.sync

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.sync.TransaksiPendingScreen

class TransaksiPendingFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Voyager Navigator is provided above this composition.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            TransaksiPendingScreen { navigator.pop() }
        }
    }
}
