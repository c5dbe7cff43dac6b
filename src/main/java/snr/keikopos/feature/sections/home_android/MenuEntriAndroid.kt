package snr.keikopos.feature.sections.home_android

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Display data for one Android menu tile; ikon may be null, aktif defaults true.
 */
data class MenuEntriAndroid(
    val judul: String,
    val keterangan: String,
    val ikon: ImageVector?,
    val warna: Color,
    val aktif: Boolean = true,
    /** Kunci yang dikirim saat kartu dipilih; bawaan judulnya. */
    val kunci: String = judul,
)
