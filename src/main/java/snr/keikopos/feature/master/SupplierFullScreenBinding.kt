/*
 * Voyager screen that shows SupplierScreen inside the shared scaling and gradient wrappers, and
 * pops itself when onBack fires.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.CommonGradientBackground

// Binding Voyager Full Screen
class SupplierFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless this screen runs inside a Voyager Navigator.
        val navigator = cafe.adriel.voyager.navigator.LocalNavigator.currentOrThrow
        ResponsiveScaleBox {
            CommonGradientBackground {
                SupplierScreen(onBack = { navigator.pop() })
            }
        }
    }
}
