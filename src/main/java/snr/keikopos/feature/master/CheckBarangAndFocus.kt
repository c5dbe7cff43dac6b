package snr.keikopos.feature.master

import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.fokusAman

/** Jalankan cek barang, lalu fokus ke field nama jika keyboard hardware tersedia. */
internal suspend fun checkBarangAndFocus(
    checkBarang: suspend () -> Unit,
    focusNama: FocusRequester
) {
    checkBarang()
    // Focus moves only with a hardware keyboard.
    if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusNama)
}
