package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel

private fun showEdcToast(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    msg: String,
    level: ToastLevel,
) {
    // The level is stored before the snackbar is queued, so anything that styles the snackbar from
    // toastLevel already sees this message's level.
    toastLevel.value = level
    // showSnackbar suspends until the message is dismissed or times out, so it runs in its own
    // coroutine and this function returns at once.
    scope.launch {
        snackbarHostState.showSnackbar(msg)
    }
}

/**
 * Loads a listed EDC into the form and switches it to edit mode. For example, the account
 * "111102987" leaves "987" to edit, while "222333" is kept whole.
 */
private fun selectEdcItem(
    edcItem: MutableState<EDCModel>,
    idEdcForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    edcSuffix: MutableState<String>,
    item: EDCModel,
) {
    edcItem.value = item
    idEdcForm.value = item.id
    isEdit.value = true
    // Only the part after the fixed "111102" account prefix is edited
    edcSuffix.value = if (item.noAccount.startsWith("111102")) item.noAccount.drop(6) else item.noAccount
}

@Composable
private fun ColumnScope.EdcListDialogContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean?>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredEDC: MutableState<List<EDCModel>>,
    terapkanEdcKeForm: (EDCModel) -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title and close button appear only on wide screens. On narrow ones this content adds
        // no close control of its own.
        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Daftar EDC",
                    style = MaterialTheme.typography.titleLarge,
                )
                CustomIconButton(
                    imageVector = Icons.Default.Cancel,
                    onClick = { showListDialog.value = false },
                    buttonContentDescription = "Tutup dialog daftar EDC",
                    tooltipText = "Tutup",
                )
            }
            Spacer(Modifier.height(16.dp))
        }
        // The list fills the rest of the dialog.
        EDCListSection(
            isWideScreen = isWideScreen,
            urutKey = urutKey,
            urutNaik = urutNaik,
            searchText = searchText,
            filteredEDC = filteredEDC,
            terapkanEdcKeForm = terapkanEdcKeForm,
            showListDialog = showListDialog,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
