package snr.keikopos.feature.master

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.toProperCase
import snr.keikopos.models.EDCModel

// Snackbar hosts, text-field and keyboard callbacks and the search button of the EDC screen.

private const val EDC_TEMPLATE_CODE = "111102"
private const val EDC_SUFFIX_MAX_LEN = 4

@Composable
private fun ToastSnackbarHost(toastLevel: MutableState<ToastLevel>, data: SnackbarData) =
    CustomToastSnackbar(
        data = data,
        toastLevel = toastLevel.value,
    )

private fun onEdcSuffixChange(
    edcSuffix: MutableState<String>,
    edcItem: MutableState<EDCModel>,
    newValue: String,
) {
    // Input longer than four characters or containing a non-digit is dropped whole, so the suffix
    // and kode stay unchanged and in step. An empty value passes, which leaves kode as the
    // template code alone.
    if (newValue.length <= EDC_SUFFIX_MAX_LEN && newValue.all { it.isDigit() }) {
        edcSuffix.value = newValue
        // The kode is always the template code followed by the suffix, so a suffix of "12" gives
        // "11110212".
        edcItem.value = edcItem.value.copy(kode = EDC_TEMPLATE_CODE + newValue)
    }
}

@Composable
private fun EdcSearchButton(
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
) {
    // The search button shows only on narrow screens.
    if (!isWideScreen.value) {
        CustomIconButton(
            icon = Icons.Default.Search,
            onClick = { showListDialog.value = true },
            text = "Cari",
            containerColor = MaterialTheme.colorScheme.primary,
            contentDescription = "Cari EDC",
        )
    }
}

@Composable
private fun ToastSnackbarHostAlt(toastLevel: MutableState<ToastLevel>, data: SnackbarData) =
    CustomToastSnackbar(
        data = data,
        toastLevel = toastLevel.value,
    )


private fun onEnterKodeEdcAction(
    scope: CoroutineScope,
    focusBank: FocusRequester,
    enterKodeEdc: suspend () -> Unit,
    keyboardActionScope: KeyboardActionScope,
) {
    // Focus moves at once and does not wait for enterKodeEdc to finish.
    scope.launch { enterKodeEdc() }
    focusBank.requestFocus()
}

private fun onSaveEdcAction(
    scope: CoroutineScope,
    saveEDC: suspend () -> Unit,
    keyboardActionScope: KeyboardActionScope,
) {
    scope.launch { saveEDC() }
}

private fun onNameChange(
    edcItem: MutableState<EDCModel>,
    text: String,
) {
    edcItem.value = edcItem.value.copy(name = text.toProperCase())
}

private fun onNewEdcClick(
    focusNoAccount: FocusRequester,
    isEdit: MutableState<Boolean>,
    idEdcForm: MutableState<String?>,
    edcItem: MutableState<EDCModel>,
    allAkun: MutableState<List<AkunEntity>>,
    edcSuffix: MutableState<String>,
) {
    isEdit.value = false
    idEdcForm.value = null
    // The model is reset before the suffix is computed, so no id or name from an edited record
    // carries over.
    edcItem.value = EDCModel(id = "", kode = "")
    edcSuffix.value = EDCScreenComputeNextSuffix(allAkun = allAkun)
    edcItem.value = edcItem.value.copy(kode = EDC_TEMPLATE_CODE + edcSuffix.value)


    // Focus is only requested when a hardware keyboard is present.
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        focusNoAccount.requestFocus()
    }
}

private fun emptyTextChange(text: String) {}

private fun onEmptyTextChange(text: String) {
}
