package snr.keikopos.monitor

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Pasang atau lepas pintasan, lalu perbarui status terpasang dan pesan hasilnya
suspend fun pasangLepasAction(nyala: Boolean, autoStart: MutableState<Boolean>, pesan: MutableState<String>) {
    val hasil = withContext(Dispatchers.IO) { pasangLepasResult(nyala) }
    // The status is re-read rather than taken from nyala, so a failed install still shows the real
    // state.
    val terpasang = withContext(Dispatchers.IO) { pintasanTerpasangRecheck() }
    // Both states are written after the IO calls, back on the caller's context.
    autoStart.value = terpasang
    pesan.value = hasil
}
