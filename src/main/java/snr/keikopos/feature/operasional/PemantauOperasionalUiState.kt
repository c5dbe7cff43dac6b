/*
 * Immutable state of the operational monitor screen: a summary that stays null until loaded,
 * loading and error status, the chosen period with its labels, and drill-down source rows.
 */
package snr.keikopos.feature.operasional

import snr.keikopos.shared.operasional.PresetPeriode
import snr.keikopos.shared.operasional.RingkasanOperasional

data class PemantauOperasionalUiState(
    val ringkasan: RingkasanOperasional? = null,
    val memuat: Boolean = false,
    val galat: String? = null,
    val preset: PresetPeriode = PresetPeriode.BULAN_INI,
    val dari: String = "",
    val sampai: String = "",
    val bandingkan: Boolean = true,
    val labelPeriode: String = "",
    val labelPembanding: String? = null,
    // Drill-down: baris sumber per kunci angka.
    val sumber: Map<String, List<BarisSumber>> = emptyMap(),
)
