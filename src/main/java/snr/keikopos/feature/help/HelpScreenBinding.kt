/*
 * Shows the help screen without a keyword, scaled over a gradient; closing pops it off the Voyager
 * stack.
 */
package snr.keikopos.feature.help

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class HelpScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager navigator is in scope.
        val nav = LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                HelpScreen(onClose = { nav.pop() })
            }
        }
    }
}
