package snr.keikopos.feature.sections

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Notifikasi beranda. [type] "error", "warning" atau lainnya (info/sukses); [targetNav] layar yang
 * dibuka, null bila tidak ada. [ctaLabel] tombol aksi ke [moduleKey] (bawaan: layar tujuan).
 */
data class NotificationItem(
    val title: String,
    val message: String,
    val type: String,
    val icon: ImageVector,
    val targetNav: String? = null,
    val id: String = title,
    val isUnread: Boolean = true,
    val ctaLabel: String? = null,
    val moduleKey: String? = targetNav,
) {
    /** Warna aksen menurut [type]: "Error", "Warning" atau "Info". */
    val accentColor: String
        get() = when (type) {
            "error" -> "Error"
            "warning" -> "Warning"
            else -> "Info"
        }

    /** Baris kedua daftar notifikasi: pesannya. */
    val subtitle: String get() = message
}
