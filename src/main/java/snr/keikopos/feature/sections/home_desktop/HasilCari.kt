package snr.keikopos.feature.sections.home_desktop

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Satu hasil pencarian lintas-halaman. */
data class HasilCari(
    val grup: String,
    val judul: String,
    val keterangan: String,
    val ikon: ImageVector,
    val warna: Color,
    val aksi: () -> Unit
)
