package snr.keikopos.monitor

import androidx.compose.runtime.MutableState

// Buka bagian untuk kunci ini, atau tutup jika sudah terbuka
class TerbukaKunciToggle(private val kunci: String, private val terbukaKunci: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // Only one key is open at a time, and choosing the already-open key closes it by setting
        // null.
        terbukaKunci.value = if (terbukaKunci.value == kunci) null else kunci
    }
}
