/*
 * Shows KaryawanScreen as a full Voyager screen on the shared gradient background, with its back
 * action popping this screen off the navigator.
 */
package snr.keikopos.feature.master.karyawan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class KaryawanFullScreenBinding : Screen{
    @Composable
    override fun Content() {
        // Throws if this screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground{
            // Keyed on navigator so recompositions reuse the same lambda.
            val onBack: () -> Unit = remember(navigator) { { navigator.pop() } }
            KaryawanScreen(onBack = onBack)
        }
    }
}
