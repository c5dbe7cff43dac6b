package snr.keikopos.global

import androidx.compose.runtime.State

/** Keadaan viewport untuk layar: pintu baca singkat ke [AppState]. */
object AppViewportState {
    val isHardwareKeyboardAvailable: Boolean
        get() = AppState.isHardwareKeyboardAvailable

    /** Bentuk fungsi dari [isHardwareKeyboardAvailable]. */
    @JvmName("cekHardwareKeyboardAvailable")
    fun isHardwareKeyboardAvailable(): Boolean = AppState.isHardwareKeyboardAvailable

    /** Flag layar lebar sebagai State, untuk dibaca di komposisi atau lewat `by`. */
    fun isWideScreenState(): State<Boolean> = AppState.isWideScreenState
}
