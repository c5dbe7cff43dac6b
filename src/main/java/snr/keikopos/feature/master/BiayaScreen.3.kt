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
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel

// Records the toast level and shows the message in the snackbar.
private fun showToast(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    msg: String,
    level: ToastLevel
) {
    // The level is set before the snackbar is launched, so it is already in place when the message
    // appears.
    setToastLevel(toastLevel, level)
    // showSnackbar suspends until the snackbar is dismissed, so it runs in its own coroutine and
    // this function returns at once.
    scope.launch {
        snackbarHostState.showSnackbar(msg)
    }
}

// Loads a biaya into the form for editing. The first 6 characters of its kode are the
// header id, the rest is the suffix.
private fun editBiaya(
    biayaItem: MutableState<BiayaModel>,
    idBiayaForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    biayaHeaders: MutableState<List<AkunHeaderEntity>>,
    selectedHeader: MutableState<AkunHeaderEntity?>,
    kodeSuffix: MutableState<String>,
    item: BiayaModel
) {
    setBiayaItem(biayaItem, item)
    setIdBiayaForm(idBiayaForm, item.id)
    setIsEdit(isEdit, true)
    // A kode shorter than 6 characters or not numeric in its first 6 gives a null headerId, and
    // selectedHeader is then set to whatever find returns, null when nothing matches. For example,
    // kode "12345601" gives header id 123456 and suffix "01".
    val headerId = item.kode.take(6).toIntOrNull()
    val header = getBiayaHeaders(biayaHeaders).find { it.id == headerId }
    setSelectedHeader(selectedHeader, header)
    // A kode of 6 characters or fewer leaves an empty suffix.
    setKodeSuffix(kodeSuffix, item.kode.drop(6))
}

/**
 * Body of the biaya list sheet. Picking an item goes through terapkanBiayaKeForm.
 */
@Composable
private fun ColumnScope.BiayaSheetContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredBiaya: MutableState<List<BiayaModel>>,
    terapkanBiayaKeForm: (BiayaModel) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {

        // The title row and close button appear only in the wide layout.
        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Daftar Biaya",
                    style = MaterialTheme.typography.titleLarge
                )
                CustomIconButton(
                    Icons.Default.Cancel,
                    { setShowListDialog(showListDialog, false) },
                    tooltip = "Tutup",
                    contentDesc = "Tutup dialog daftar biaya"
                )
            }
            Spacer(Modifier.height(16.dp))
        }

        BiayaListSection(
            isWideScreen = isWideScreen,
            urutKey = urutKey,
            urutNaik = urutNaik,
            searchText = searchText,
            filteredBiaya = filteredBiaya,
            terapkanBiayaKeForm = terapkanBiayaKeForm,
            showListDialog = showListDialog,
            modifier = Modifier.fillMaxSize()
        )
    }
}
