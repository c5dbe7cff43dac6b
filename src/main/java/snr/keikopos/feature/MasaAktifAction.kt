/*
 * Passes the session and both states unchanged to terapkanMasaAktif.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager

fun masaAktifAction(
    sessionManager: SessionManager,
    showMasaAktifHabis: MutableState<Boolean>,
    showInitialLoading: MutableState<Boolean>,
) {
    terapkanMasaAktif(sessionManager, showMasaAktifHabis, showInitialLoading)
}
