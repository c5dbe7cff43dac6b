/*
 * Wraps TutupBukuScreen as a Voyager Screen so a navigator can push it. It draws the screen over
 * CommonGradientBackground and pops the screen when onBack fires.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.feature.tools.TutupBukuScreen

class TutupBukuFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws when no Navigator is provided in composition, so this Screen must
        // be shown inside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            TutupBukuScreen(
                onBack = { navigator.pop() }
            )
        }
    }
}
