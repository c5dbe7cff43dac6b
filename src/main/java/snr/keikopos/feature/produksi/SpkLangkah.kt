package snr.keikopos.feature.produksi

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Satu langkah pintas — ikon + tombol; tap memicu [aksi]. */
internal data class SpkLangkah(
    val id: String,
    val text: String,
    val icon: ImageVector,
    val color: Color,
    val tip: String,
    val aksi: () -> Unit = {},
)
