package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierFullScreenBinding

/**
 * Opens the stok per supplier screen and clears the selected sub-screen.
 */
internal class OpenStokPerSupplierScreen(
    private val navigator: Navigator,
    private val currentSubScreen: MutableState<String?>,
) {
    /**
     * Pushes before clearing the sub-screen, so the new screen is already on the navigator stack
     * when the selection resets.
     */
    operator fun invoke() {
        navigator.push(StokPerSupplierFullScreenBinding())
        currentSubScreen.value = null
    }
}
