/*
 * Voyager screen that shows JurnalTransaksiScreen on a CommonGradientBackground and returns to the
 * previous screen when that screen asks to go back.
 */
package snr.keikopos.feature.akuntansi.jurnal

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class JurnalUmumFullScreenBinding : Screen {

    @Composable
    override fun Content() {
        // currentOrThrow fails if no Voyager Navigator surrounds this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            JurnalTransaksiScreen(onBack = { navigator.pop() })
        }
    }
}
