package snr.keikopos.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * Mode gelap dari pilihan tema tersimpan: "dark" selalu gelap, "light" selalu terang, selain itu
 * (mis. "system") mengikuti [systemDark].
 */
fun isDarkThemeFor(themeOption: String?, systemDark: Boolean): Boolean =
    when (themeOption?.trim()?.lowercase()) {
        "dark" -> true
        "light" -> false
        else -> systemDark
    }

/**
 * Warna utama pilihan pengguna dari teks hex ("#RRGGBB", "#AARRGGBB", boleh tanpa "#" atau
 * berawalan "0x"); null bila kosong atau tidak terbaca, sehingga tema memakai [primary].
 */
fun customPrimaryOrNull(raw: String?): Color? {
    val hex = raw?.trim()?.removePrefix("#")?.removePrefix("0x")?.removePrefix("0X") ?: return null
    val argb = when (hex.length) {
        6 -> hex.toLongOrNull(16)?.or(0xFF000000L)
        8 -> hex.toLongOrNull(16)
        else -> null
    } ?: return null
    return Color(argb.toInt())
}

/** Teks warna utama pilihan pengguna yang sedang dipakai (null = bawaan). */
object AppAccentState {
    var customPrimaryRaw: String? by mutableStateOf(null)
}
