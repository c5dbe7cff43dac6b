/*
 * Voyager screen that shows BiayaScreen over the common gradient background and pops the navigator
 * when BiayaScreen asks to go back. currentOrThrow throws if no navigator is provided.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class BiayaFullScreenBinding : Screen {
    @Composable
    override fun Content() {
            val navigator = LocalNavigator.currentOrThrow
            CommonGradientBackground {
            BiayaScreen(onBack = { navigator.pop() })
        }
    }
}
