/*
 * Holds one report period as display labels and millisecond bounds, and label joins the two
 * labels.
 */
package snr.keikopos.feature.sections

private data class PeriodeLaporanAkuntansi(
    val dariLabel: String,
    val sampaiLabel: String,
    val dariMs: Long,
    val sampaiMs: Long,
) {
    val label: String
        get() = "Periode: $dariLabel s/d $sampaiLabel"
}
