package snr.sollero.feature.sections.home_android

import snr.sollero.feature.NavigationItem

/** Satu tugas yang menunjuk ke menu atau bagian lain. */
private data class Tugas(
    val judul: String,
    val ke: String,
    val entry: MenuEntry? = null,
    val bagian: NavigationItem? = null,
    val pending: Boolean = false
)
