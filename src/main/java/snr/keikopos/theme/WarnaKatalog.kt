package snr.keikopos.theme

import androidx.compose.ui.graphics.Color

// Nama lama (huruf besar) untuk warna palet yang sama; dipakai katalog menu. Berkas sendiri
// supaya getter JVM-nya tidak bentrok dengan nama huruf kecil di Color.kt.

val AppPrimary: Color = primary
val Violet: Color = violet
val OrangeMaterial: Color = orangeMaterial
val OrangeSoft: Color = orangeSoft
val SuccessSoft: Color = successSoft
val ErrorSoft: Color = errorSoft
val NeonAqua: Color = neonAqua
