package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

/**
 * Voyager [Screen] wrapper for [RestoOrderScreen].
 *
 * @param onClose Optional back-handler. When set it is called
 *               instead of popping the current navigator.
 */
class RestoOrderFullScreenBinding(
    @Transient private val onClose: (() -> Unit)? = null
) : Screen {
    @Composable
    override fun Content() {
        // The screen must be shown inside a Navigator; currentOrThrow throws otherwise.
        val navigator = LocalNavigator.currentOrThrow

        RestoOrderScreen(
            onBack = {
                onClose?.invoke() ?: navigator.pop()
            }
        )
    }
}
