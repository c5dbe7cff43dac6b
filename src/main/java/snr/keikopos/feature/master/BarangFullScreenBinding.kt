/*
 * Wraps BarangScreen as a Voyager screen over a gradient background, taking the navigator from
 * LocalNavigator and popping it when BarangScreen calls onBack; currentOrThrow throws when no
 * navigator is present.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

/** Master barang sebagai layar penuh di atas navigator; kembali menutupnya. */
class BarangFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            BarangScreen(onBack = { navigator.pop() })
        }
    }
}
