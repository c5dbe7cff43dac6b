/*
 * An empty supplier kode runs getAutoCode and any other kode runs checkExisting; focusNama is
 * requested only after the chosen callback has finished.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.models.SupplierModel

private suspend fun checkKodeAndFocus(
    getAutoCode: suspend () -> Unit,
    checkExisting: suspend () -> Unit,
    focusNama: FocusRequester,
    supplierItem: MutableState<SupplierModel>
) {
    if (supplierItem.value.kode.length == 0) {
        getAutoCode()
    } else {
        checkExisting()
    }
    focusNama.requestFocus()
}
