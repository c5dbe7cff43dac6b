/*
 * Voyager screen that hosts ProsesJurnalScreen on a CommonGradientBackground and pops the
 * navigator when that screen calls onBack.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class ProsesJurnalFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // This throws when the screen is shown outside a Voyager Navigator.
        val nav = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            ProsesJurnalScreen(
                onBack = { nav.pop() }
            )
        }
    }
}
