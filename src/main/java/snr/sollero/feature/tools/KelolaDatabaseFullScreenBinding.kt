/*
 * A Voyager screen in the sollero package that shows KelolaDatabaseScreen on a gradient
 * background, taking both from the keikopos package. Back pops the current navigator, which must
 * be present or currentOrThrow throws.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.KelolaDatabaseScreen

class KelolaDatabaseFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            KelolaDatabaseScreen(
                onBackClick = { navigator.pop() }
            )
        }
    }
}
