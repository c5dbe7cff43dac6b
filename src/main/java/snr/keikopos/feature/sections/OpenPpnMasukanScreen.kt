package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.feature.laporan.ppn.PpnMasukanScreenBinding

/**
 * Opens the PPN masukan screen and clears the selected sub-screen.
 */
internal class OpenPpnMasukanScreen(
    private val navigator: Navigator,
    private val currentSubScreen: MutableState<String?>,
) {
    /**
     * Pushes before clearing the sub-screen, so the new screen is already on the navigator stack
     * when the selection resets.
     */
    operator fun invoke() {
        navigator.push(PpnMasukanScreenBinding())
        currentSubScreen.value = null
    }
}
