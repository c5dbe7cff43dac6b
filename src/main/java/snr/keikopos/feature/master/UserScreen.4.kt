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
import snr.keikopos.feature.master.controller.UserController
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.UsersModel

/**
 * Sets the toast level and then queues a snackbar showing msg without suspending the caller.
 */
private fun showUserSnackbarMessage(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    msg: String,
    lvl: ToastLevel,
) {
    // The level is written synchronously before the launch, so it is already in place when the
    // snackbar appears.
    setToastLevel(toastLevel, lvl)
    // showSnackbar suspends until the snackbar is dismissed, so it runs in scope rather than
    // blocking the caller.
    scope.launch { snackbarHostState.showSnackbar(message = msg) }
}

private fun editUser(
    userItem: MutableState<UsersModel?>,
    idUserForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    item: UsersModel,
) {
    userItem.value = item
    idUserForm.value = item.id
    // isEdit is set last, after the selected item and its id are in the form state.
    isEdit.value = true
}

@Composable
private fun ColumnScope.UserScreenSheetContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    urutKey: MutableState<UserUrut>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredUsers: MutableState<List<UsersModel>>,
    terapkanUserKeForm: (UsersModel) -> Unit,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Daftar User", style = MaterialTheme.typography.titleLarge)

            // Only hides the dialog; search text and sort state are kept for the next opening.
            CustomIconButton(
                icon = Icons.Default.Cancel,
                onClick = { setShowListDialog(showListDialog, false) },
                contentDescription = "Tutup",
                semanticLabel = "Tutup dialog daftar pengguna"
            )
        }
        Spacer(Modifier.height(16.dp))
        UserListSection(
            isWideScreen = isWideScreen,
            urutKey = urutKey,
            urutNaik = urutNaik,
            searchText = searchText,
            filteredUsers = filteredUsers,
            onSelectUser = terapkanUserKeForm,
            showListDialog = showListDialog,
            modifier = Modifier.fillMaxSize()
        )
    }
}

private fun refreshUsersAfterAccessSheet(
    scope: CoroutineScope,
    showHakAksesSheet: MutableState<Boolean>,
    loadData: () -> Unit,
    isDesktop: Boolean,
    userController: UserController,
) {
    // The sheet closes immediately; the reload runs afterward in scope, so closing does not wait
    // for it.
    setShowHakAksesSheet(showHakAksesSheet, false)
    scope.launch { reloadUsers(loadData, isDesktop, userController) }
}
