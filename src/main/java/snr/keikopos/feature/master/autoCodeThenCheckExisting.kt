/*
 * Either generates a customer code or checks the entered one, then moves focus to the name field.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.models.CustomerModel

internal suspend fun autoCodeThenCheckExisting(
    getAutoCode: suspend () -> Unit,
    checkExisting: suspend () -> Unit,
    focusNama: FocusRequester,
    customerItem: MutableState<CustomerModel>
) {
    // An empty kode means nothing was entered, so getAutoCode runs; otherwise checkExisting runs.
    if (customerItem.value.kode.isEmpty())
        getAutoCode()
    else
        checkExisting()

    // Runs only after the awaited call returns.
    focusNama.requestFocus()
}
