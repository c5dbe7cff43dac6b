package snr.keikopos.global.portrait

import androidx.compose.ui.graphics.Color

/** Warna tombol aksi utama layar potret (gaya struk). */
object StrukPalette {
    val primaryAction: Color = Color(0xFF2E7D32)
    val onPrimaryAction: Color = Color.White
}
