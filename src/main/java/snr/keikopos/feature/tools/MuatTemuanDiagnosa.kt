package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.maintenance.TemuanDiagnosa

/**
 * Membaca berkas data di luar thread utama (file I/O), lalu memasang
 * hasilnya ke state.
 */
suspend fun muatTemuanDiagnosa(
    temuan: MutableState<List<TemuanDiagnosa>>,
    diagnosaSibuk: MutableState<Boolean>
) {
    // The file read runs on the IO dispatcher; the state is assigned only after it returns.
    val hasil = withContext(Dispatchers.IO) { bacaTemuanFolderAktif() }
    temuan.value = hasil
    // If the read throws, this line is skipped and the busy flag stays true.
    diagnosaSibuk.value = false
}
