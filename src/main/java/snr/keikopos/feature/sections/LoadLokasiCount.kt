/*
 * Loads the lokasi list from the repository that the switcher currently provides and publishes its
 * size into a Compose state.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher

private suspend fun loadLokasiCount(
    repositorySwitcher: RepositorySwitcher,
    lokasiCount: MutableState<Int>
) {
    // Any failure leaves the count at its previous value, and the error is printed and reported to
    // AppErrorLog.
    try {
        val lokasiList = repositorySwitcher.getLokasiRepository().getLokasiList()
        lokasiCount.value = lokasiList.size
    } catch (e: Exception) {
        println("Error load lokasi count: ${e.message}")
        AppErrorLog.lapor("LAPORAN", "TransaksiMenuGrid", "Error load lokasi count: ${e.message}", e::class.simpleName)
    }
}
