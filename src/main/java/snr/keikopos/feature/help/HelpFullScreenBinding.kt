/*
 * Hosts the help screen as a Voyager screen, scaled and on a gradient, passing through an optional
 * keyword.
 */
package snr.keikopos.feature.help

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

class HelpFullScreenBinding(
    private val keyword: String? = null,
    private val onCloseCompleted: (() -> Unit)? = null,
) : Screen {
    @Composable
    override fun Content() {
        ResponsiveScaleBox {
            CommonGradientBackground {
                // With no callback, closing does nothing here; leaving the screen is up to the
                // caller.
                HelpScreen(onClose = { onCloseCompleted?.invoke() }, keyword = keyword)
            }
        }
    }
}
