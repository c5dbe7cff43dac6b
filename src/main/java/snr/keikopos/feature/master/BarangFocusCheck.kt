/*
 * When the item field is checked, getNum runs if the code is empty and checkBarang runs otherwise.
 * The name field then receives focus only if a hardware keyboard is available.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.global.AppViewportState
import snr.keikopos.models.BarangModel

suspend fun checkBarangFocus(
    getNum: suspend () -> Unit,
    checkBarang: suspend () -> Unit,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>
) {
    if (barang.value.kode.isEmpty()) getNum() else checkBarang()
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        focusNama.requestFocus()
    }
}
