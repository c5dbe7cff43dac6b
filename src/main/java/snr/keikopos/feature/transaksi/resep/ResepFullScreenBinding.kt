/*
 * Wraps ResepScreen as a Voyager Screen, drawing it over CommonGradientBackground and making its
 * back action pop the navigator.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/**
 * Wrapper Voyager Screen untuk ResepScreen.
 */
class ResepFullScreenBinding: Screen {

    @Composable
    override fun Content() {

        // currentOrThrow throws if no Voyager Navigator encloses this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ResepScreen(onBack = { navigator.pop() })
        }
    }
}
