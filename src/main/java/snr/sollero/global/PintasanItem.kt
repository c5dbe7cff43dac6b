package snr.sollero.global

import androidx.compose.ui.graphics.Color

// Data kelas untuk item pintasan
data class PintasanItem(
    val key: String?, // Kunci untuk identifikasi item
    val label: String, // Label teks untuk item
    val warna: Color, // Warna item
    val onClick: () -> Unit // Fungsi saat item diklik
)
