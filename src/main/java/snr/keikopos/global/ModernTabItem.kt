package snr.keikopos.global

import androidx.compose.ui.graphics.vector.ImageVector

/** Satu tab [ModernTab]: [id] dikirim saat dipilih, [title] ditampilkan, [icon] opsional. */
data class ModernTabItem(
    val id: String,
    val title: String,
    val icon: ImageVector? = null
)
