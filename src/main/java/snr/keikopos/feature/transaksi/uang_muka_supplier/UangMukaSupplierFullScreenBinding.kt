/*
 * Shows UangMukaSupplierScreen as a Voyager screen, scaled by ResponsiveScaleBox over the gradient
 * background, and leaves it when the screen calls back.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.ResponsiveScaleBox

/**
 * Binding: Uang Muka Supplier (Full Screen)
 */
class UangMukaSupplierFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // currentOrThrow throws unless a Voyager Navigator is provided above this screen.
        val navigator = LocalNavigator.currentOrThrow

        ResponsiveScaleBox {
            CommonGradientBackground {
                // onBack pops this screen off the navigator stack.
                UangMukaSupplierScreen(
                    onBack = { navigator.pop() }
                )
            }
        }
    }
}
