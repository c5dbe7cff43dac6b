package snr.keikopos.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

// Turunan warna dengan alpha tetap, supaya isian, garis dan teks redup seragam di semua layar.
// Hasilnya transparan sebagian: warna latar di bawahnya ikut terlihat.

/** Isian tegas (22%) dari sebuah warna, mis. latar badge atau kartu terpilih. */
fun isianTegas(warna: Color): Color = warna.copy(alpha = 0.22f)

/** Bentuk ekstensi dari [isianTegas]. */
@JvmName("isianTegasDari")
fun Color.isianTegas(): Color = isianTegas(this)

/** Isian lembut (10%) dari sebuah warna. */
fun isianLembut(warna: Color): Color = warna.copy(alpha = 0.10f)

/** Bentuk ekstensi dari [isianLembut]. */
@JvmName("isianLembutDari")
fun Color.isianLembut(): Color = isianLembut(this)

/** Garis lembut (30%) dari sebuah warna. */
fun garisLembut(warna: Color): Color = warna.copy(alpha = 0.30f)

/** Bentuk ekstensi dari [garisLembut]. */
@JvmName("garisLembutDari")
fun Color.garisLembut(): Color = garisLembut(this)

/** Garis tegas (60%) dari sebuah warna. */
fun garisTegas(warna: Color): Color = warna.copy(alpha = 0.60f)

/** Teks redup (70%) dari sebuah warna teks. */
fun teksRedup(warna: Color): Color = warna.copy(alpha = 0.70f)

/** Bentuk ekstensi dari [teksRedup]. */
@JvmName("teksRedupDari")
fun Color.teksRedup(): Color = teksRedup(this)

/** Teks/ikon nonaktif (38%), sama dengan alpha nonaktif Material. */
fun Color.teksNonaktif(): Color = copy(alpha = 0.38f)

/** Hitam atau putih, mana yang lebih terbaca di atas [latar]. */
fun legibleOn(latar: Color): Color = if (latar.luminance() > 0.45f) Color(0xFF111111) else Color.White
