package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.MutableState

/**
 * Callback that writes its captured kat into selectedKategori, so composables reading that state
 * recompose.
 */
internal class SelectKategoriAction(
    private val kat: String,
    private val selectedKategori: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedKategori.value = kat
    }
}
