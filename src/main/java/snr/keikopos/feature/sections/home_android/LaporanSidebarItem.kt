/*
 * Holds one report sidebar entry: a title with its own izin list and izinWajib flag.
 */
package snr.keikopos.feature.sections.home_android

data class LaporanSidebarItem(
    val title: String,
    val izin: List<String> = emptyList(),
    val izinWajib: Boolean = true,
)
