/*
 * Loads the lokasi list from the active repository into state. It then takes the selected lokasi
 * from the session only when none is chosen yet.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.RepositorySwitcher

internal suspend fun loadLokasiEffect(
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    selectedLokasi: MutableState<String>,
    listLokasi: MutableState<List<LokasiModel>>
) {
    val lokasiList = repositorySwitcher.lokasiRepository.getLokasiList()
    setLokasiList(listLokasi, lokasiList)

    // A blank selection, including one of only whitespace, is replaced. A value already chosen is
    // kept.
    if (getSelectedLokasi(selectedLokasi).isBlank()) {
        setSelectedLokasi(selectedLokasi, sessionManager.getLokasi())
    }
}
