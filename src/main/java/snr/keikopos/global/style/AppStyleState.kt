package snr.keikopos.global.style

import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Susunan layar: standar (kartu/sheet, juga Android) atau desktop (menu bar, datagrid). */
enum class LayoutMode {
    Standar,
    Desktop
}

/**
 * Varian gaya yang aktif untuk kode di luar komposisi (mis. [snr.keikopos.global.CommonUiDimens]).
 * Ditulis oleh host tema; berbasis snapshot state, jadi pembaca di komposisi ikut diperbarui.
 */
object AppStyleState {
    private val _currentVariant = mutableStateOf(StyleVariant.Material)

    val currentVariantState: State<StyleVariant>
        get() = _currentVariant

    var currentVariant: StyleVariant
        get() = _currentVariant.value
        set(value) {
            _currentVariant.value = value
        }
}

/** Layout yang aktif; [LayoutMode.Standar] sampai host tema menulis pilihan tersimpan. */
object AppLayoutState {
    var current: LayoutMode by mutableStateOf(LayoutMode.Standar)
}

/** Faktor zoom tambahan untuk layout desktop (1 = normal), dari setelan pengguna. */
object AppZoomState {
    var desktopZoom: Float by mutableFloatStateOf(1f)
}
