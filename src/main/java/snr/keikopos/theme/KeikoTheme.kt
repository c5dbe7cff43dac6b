package snr.keikopos.theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

/**
 * Warna tambahan di luar ColorScheme Material, disediakan oleh [KeekoPOSTheme] sesuai varian gaya
 * dan mode gelap/terang. Dibaca lewat [KeikoTheme.extraColors].
 */
@Immutable
data class AdditionalColors(
    val success: Color,
    /** Latar toast/pesan berhasil. */
    val successMessage: Color,
    /** Latar toast/pesan peringatan. */
    val warningMessage: Color,
    val inputContainer: Color,
    val inputContainerFocused: Color,
    val inputBorder: Color,
    val inputUnfocusedBorder: Color,
    /** Latar dialog dan sheet yang mengambang. */
    val floatingContainer: Color,
    val floatingBorder: Color,
    /** Garis tepi kartu, badge dan chip. */
    val surfaceBorder: Color,
    val statusBahaya: StatusRona,
    val statusMenunggu: StatusRona,
    val statusInfo: StatusRona,
    val statusNetral: StatusRona,
    val iosGreen: Color,
    val iosOrange: Color,
    val iosTeal: Color,
)

/** Pintu baca warna tema Keiko di luar MaterialTheme. */
object KeikoTheme {
    val extraColors: AdditionalColors
        @Composable
        @ReadOnlyComposable
        get() = LocalAdditionalColors.current
}

/**
 * Pasangan warna sebuah status: [ink] untuk teks/garis, [soft] untuk isian latar yang lembut.
 */
@Immutable
data class StatusRona(val ink: Color, val soft: Color)

/** Rona dari satu warna: tinta apa adanya, isian 14% di atas transparan. */
internal fun ronaDari(warna: Color): StatusRona = StatusRona(ink = warna, soft = warna.copy(alpha = 0.14f))

/**
 * Rona untuk teks status dokumen/barang (tanpa beda huruf besar-kecil), mis. "LUNAS" hijau,
 * "HUTANG" oranye, "DELETED"/"HABIS" merah. Status lain abu-abu netral.
 */
fun statusRona(status: String): StatusRona = when (status.trim().uppercase()) {
    "LUNAS", "AKTIF", "SELESAI", "SUKSES", "BERHASIL", "KOSONG" -> ronaDari(successSoft)
    "HUTANG", "BELUM LUNAS", "SEBAGIAN", "PENDING", "MENUNGGU", "PROSES", "DRAFT", "TERISI", "RESERVASI" -> ronaDari(orangeMaterial)
    "DELETED", "DIHAPUS", "HAPUS", "BATAL", "VOID", "HABIS", "GAGAL", "KADALUARSA", "EXPIRED" -> ronaDari(errorSoft)
    "KLAIM", "BARU", "INFO" -> ronaDari(primary)
    else -> ronaDari(Color(0xFF6B7280))
}

/** Tipografi aplikasi: bawaan Material 3. */
val typography = Typography()
