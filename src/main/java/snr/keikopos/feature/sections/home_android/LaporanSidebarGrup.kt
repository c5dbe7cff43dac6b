/*
 * Holds one titled group of report sidebar entries, plus condition fields on business type, unit,
 * production, PKP and izin.
 */
package snr.keikopos.feature.sections.home_android

/**
 * Fields left out default to empty lists and false flags, except izinWajib, which defaults to
 * true.
 */
data class LaporanSidebarGrup(
    val judul: String,
    val judulProduksi: Boolean = false,
    val tipeUsaha: List<String> = emptyList(),
    val bukanTipeUsaha: List<String> = emptyList(),
    val butuhUnit: Boolean = false,
    val butuhProduksi: Boolean = false,
    val butuhPkp: Boolean = false,
    val izin: List<String> = emptyList(),
    val izinWajib: Boolean = true,
    val items: List<LaporanSidebarItem>,
)
