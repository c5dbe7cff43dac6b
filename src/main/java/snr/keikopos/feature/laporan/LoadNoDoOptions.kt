package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.RepositoryHelper

/**
 * Memuat daftar unik no DO dari head beli; kosong jika gagal.
 */
internal suspend fun LoadNoDoOptions(noDoOptions: MutableState<List<String>>) {
    // Null and blank noDo values are dropped, and duplicates collapse to one sorted entry per DO
    // number.
    val list = try {
        RepositoryHelper.sumberDataLaporan
            .beliSemuaHeads()
            .mapNotNull { it.noDo }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
    } catch (e: Exception) {
        // On failure the options are replaced with an empty list, so options from an earlier load
        // never remain.
        emptyList()
    }
    noDoOptions.value = list
}
