package snr.keikopos.global

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.jvm.JvmName
import snr.keikopos.global.style.AppLayoutState
import snr.keikopos.global.style.AppStyleState
import snr.keikopos.global.style.LayoutMode
import snr.keikopos.global.style.StyleVariant
import snr.keikopos.platform

object CommonUiDimens {

    val isWideScreen: Boolean by AppState.isWideScreenState

    /** Bentuk fungsi dari [isWideScreen]. */
    @JvmName("cekWideScreen")
    fun isWideScreen(): Boolean = isWideScreen

    /**
     * Delegated read, so getters below pick up a variant change on their next access.
     */
    private val currentVariant: StyleVariant by AppStyleState.currentVariantState

    /**
     * Fixed once at object initialisation; unlike the variant, it never changes at runtime.
     */
    val isAndroid: Boolean = platform.name.lowercase().contains("android")

    /** Bentuk fungsi dari [isAndroid]. */
    @JvmName("cekAndroid")
    fun isAndroid(): Boolean = isAndroid

    /** True bila layout desktop (menu bar, datagrid) sedang dipakai. */
    val isDesktopLayoutActive: Boolean
        get() = AppLayoutState.current == LayoutMode.Desktop

    /** Bentuk fungsi dari [isDesktopLayoutActive]. */
    @JvmName("cekDesktopLayoutActive")
    fun isDesktopLayoutActive(): Boolean = isDesktopLayoutActive

    private val isiOS: Boolean
        get() = currentVariant == StyleVariant.iOS

    private val isGlass: Boolean
        get() = currentVariant == StyleVariant.Glass

    val screenContentWidthFraction: Float
        get() = if (isWideScreen) 0.5f else 1f

    val smallDialogFraction: Float
        get() = if (isWideScreen) 0.4f else 1f

    /** True on Android when the area is wider than tall and narrower than 1024 dp. */
    fun isAndroidPhoneLandscape(maxWidth: Dp, maxHeight: Dp): Boolean =
        isAndroid && maxWidth > maxHeight && maxWidth < 1024.dp

    /**
     * Reactive version for use inside Composable scope.
     * True only on Android with a wide screen whose width is between 1 and 1023 dp.
     */
    val isAndroidPhoneLandscapeState: Boolean
        @Composable
        @JvmName("isAndroidPhoneLandscapeState")
        get() = isAndroid && isWideScreen && AppState.screenWidthDpState.value in 1 until 1024

    /** Bentuk fungsi dari [isAndroidPhoneLandscapeState]. */
    @Composable
    @JvmName("cekAndroidPhoneLandscapeState")
    fun isAndroidPhoneLandscapeState(): Boolean = isAndroidPhoneLandscapeState

    /**
     * Spacing getters check iOS before Android, so the iOS variant wins even on an Android device.
     */
    val spacingXXs: Dp
        get() = when {
            isiOS -> 4.dp
            isAndroid -> 3.dp
            else -> 4.dp
        }

    val spacingXs: Dp
        get() = when {
            isiOS -> 8.dp
            isAndroid -> 7.dp
            else -> 8.dp
        }

    /** Ukuran ikon standar di dalam kolom isian. */
    val iconSizeStandard: Dp = 24.dp

    val spacingSm: Dp
        get() = when {
            isiOS -> 12.dp
            isAndroid -> 11.dp
            else -> 12.dp
        }

    val spacingMd: Dp
        get() = when {
            isiOS -> 14.dp
            isAndroid -> 15.dp
            else -> 16.dp
        }

    /** Nama lain [spacingMd] dan [spacingXXs] yang dipakai kartu pencarian barang. */
    val spaceMd: Dp get() = spacingMd
    val space2xs: Dp get() = spacingXXs

    val spacingLg: Dp
        get() = when {
            isiOS -> 20.dp
            isAndroid -> 23.dp
            else -> 24.dp
        }

    /**
     * Glass is checked first, so it takes priority over iOS when choosing corner radii.
     */
    val cornerSm: Dp
        get() = when {
            isGlass -> 14.dp
            isiOS -> 13.dp
            else -> 12.dp
        }

    val cornerMd: Dp
        get() = when {
            isGlass -> 22.dp
            isiOS -> 20.dp
            else -> 16.dp
        }

    val cornerLg: Dp
        get() = when {
            isGlass -> 28.dp
            // At the large size iOS rounds more than Glass, reversing the small and medium order.
            isiOS -> 30.dp
            else -> 24.dp
        }

    /** Jarak vertikal antar kolom isian dalam form; lebih rapat di layout desktop. */
    val fieldVerticalSpacing: Dp
        get() = if (isDesktopLayoutActive) 6.dp else spacingSm

    /** Padding isi kartu daftar. */
    val cardPadding: Dp
        get() = if (isDesktopLayoutActive) 8.dp else spacingSm

    /** Jarak antar ikon aksi di ujung kolom isian. */
    val trailingIconGap: Dp
        get() = 4.dp

    /** Garis tipis pemisah. */
    val borderThin: Dp
        get() = 1.dp

    /** Tinggi minimum area sentuh (pedoman aksesibilitas 48 dp). */
    val touchTargetMin: Dp
        get() = 48.dp

    /** Tinggi status bar bawah layout desktop. */
    val statusBarHeight: Dp
        get() = 24.dp

    /** Lebar kolom aksi di tabel layout desktop. */
    val ACTION_COLUMN_WIDTH: Dp = 96.dp

    /** Bentuk kolom isian, mengikuti sudut kecil varian aktif. */
    val shapeInput: Shape
        get() = RoundedCornerShape(if (isDesktopLayoutActive) 4.dp else cornerSm)

    val controlHeight: Dp
        get() = when {
            isiOS -> 44.dp
            else -> 48.dp
        }

    val compactControlHeight: Dp
        get() = when {
            isiOS -> 36.dp
            else -> 40.dp
        }

    /**
     * Composable because it reads screen width state; callers must be in composition.
     */
    val topPadding: Dp
        @Composable
        @JvmName("getTopPadding")
        get() {
            return if (isWideScreen) {
                // Zero width is excluded, so an unmeasured screen on Android keeps the 50 dp
                // inset; 1–1023 dp matches the phone-landscape check above.
                if (isAndroid && AppState.screenWidthDpState.value in 1 until 1024) 0.dp else 50.dp
            } else {
                spacingLg
            }
        }

    /** Bentuk fungsi dari [topPadding]. */
    @Composable
    @JvmName("topPaddingSaatIni")
    fun getTopPadding(): Dp = topPadding

    /** Jarak tetap 16 dp dan 12 dp (padding dan jarak tombol kaki pratinjau import). */
    val spacing16: Dp get() = 16.dp
    val spacing12: Dp get() = 12.dp
}
