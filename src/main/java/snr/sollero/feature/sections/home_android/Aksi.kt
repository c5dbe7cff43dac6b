/*
 * Bundles judul, ikon, warna, a nullable izin string and a no-argument jalankan callback; being
 * private, it is usable only inside this file.
 */
package snr.sollero.feature.sections.home_android

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class Aksi(
    val judul: String,
    val ikon: ImageVector,
    val warna: Color,
    val izin: String?,
    val jalankan: () -> Unit
)
