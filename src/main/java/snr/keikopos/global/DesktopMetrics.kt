package snr.keikopos.global

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Ukuran tetap layout desktop (rapat seperti program desktop klasik): tinggi kontrol, baris grid,
 * bar, padding sel dan ukuran huruf.
 */
object DesktopMetrics {
    /** Tinggi kontrol standar (tombol, isian). */
    val ctlH: Dp = 28.dp
    /** Tinggi kontrol kecil (tombol ikon di baris grid, toolbar). */
    val ctlHSm: Dp = 24.dp
    /** Radius sudut kontrol. */
    val rCtl: Dp = 4.dp
    /** Padding kiri-kanan sel grid dan bar. */
    val cellPadX: Dp = 8.dp
    /** Jarak kecil antar unsur sebaris (lencana, kotak centang, teks). */
    val chkGap: Dp = 6.dp
    /** Tinggi baris data grid. */
    val rowH: Dp = 26.dp
    /** Tinggi baris judul kolom grid. */
    val gridHdH: Dp = 28.dp
    val menuBarH: Dp = 30.dp
    val toolbarH: Dp = 36.dp
    val sidebarItemH: Dp = 30.dp
    val iconSm: Dp = 16.dp

    /** Huruf isi grid. */
    val fsGrid: TextUnit = 12.sp
    /** Huruf kontrol umum. */
    val fsUi: TextUnit = 12.sp
    /** Huruf label kecil. */
    val fsLabel: TextUnit = 11.sp
    /** Huruf judul kecil di atas bagian (eyebrow). */
    val fsEyebrow: TextUnit = 10.sp
}

/** Tinggi kontrol untuk isi sebuah bar desktop; bawaan [DesktopMetrics.ctlH]. */
val LocalDesktopControlHeight: ProvidableCompositionLocal<Dp> = compositionLocalOf { DesktopMetrics.ctlH }
