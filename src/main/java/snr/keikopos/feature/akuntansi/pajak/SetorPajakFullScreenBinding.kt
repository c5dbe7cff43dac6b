/*
 * Shows the tax-deposit screen as a Voyager screen. It draws SetorPajakScreen on the gradient
 * background, and its back action pops the current navigator.
 */
package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/**
 * Binding layar-penuh Setor Pajak, dibungkus [CommonGradientBackground].
 * `onBack` = pop navigator.
 */
class SetorPajakFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow fails unless this screen is shown inside a Navigator.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            SetorPajakScreen(
                onBack = { navigator.pop() },
            )
        }
    }
}
