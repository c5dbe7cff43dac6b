/*
 * Runs the summary export with the current period label and puts either its returned text or a
 * failure message into one Compose state value.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.operasional.PemantauOperasionalUiState
import snr.keikopos.feature.operasional.eksporRingkasan
import snr.keikopos.shared.operasional.RingkasanOperasional

/** Ekspor ringkasan operasional; hasil atau pesan galat disimpan ke pesanEkspor. */
internal suspend fun exportRingkasanOperasional(
    r: RingkasanOperasional,
    st: PemantauOperasionalUiState,
    pesanEkspor: MutableState<String>,
) {
    // Any throwable from the export becomes a "Gagal mengekspor" message, and an exception with a
    // null message falls back to "tidak diketahui".
    val hasil = runCatching { eksporRingkasan(r, st.labelPeriode) }
        .getOrElse { "Gagal mengekspor: ${it.message ?: "tidak diketahui"}" }
    pesanEkspor.value = hasil
}
