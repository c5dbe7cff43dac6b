/*
 * Shows JurnalUmumScreen as a Voyager screen inside the scaling box and gradient background, and
 * makes its back action pop the navigator that hosts this screen.
 */
package snr.sollero.feature.akuntansi.jurnal_umum

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.sollero.global.CommonGradientBackground
import snr.sollero.global.ResponsiveScaleBox

class JurnalUmumFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws if no navigator is in scope; the back lambda below uses this reference.
        val parentNavigator = LocalNavigator.currentOrThrow

        // LANGSUNG COMPOSE SCREENNYA DI SINI
        ResponsiveScaleBox {
            CommonGradientBackground {
                JurnalUmumScreen(
                    onNavigateBack = { parentNavigator.pop() }
                )
            }
        }
    }
}
