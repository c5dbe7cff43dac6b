package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.feature.master.controller.UserController
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.UsersModel

@Composable
private fun ColumnScope.hakAksesSheetPanel(
    scope: CoroutineScope,
    showHakAksesSheet: MutableState<Boolean>,
    loadData: suspend () -> Unit,
    isDesktop: Boolean,
    userController: UserController
) {
    Surface(
        modifier = Modifier.padding(16.dp).clickable(enabled = false) { },
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 4.dp
    ) {
        HakAksesScreen(
            onClose = {
                setShowHakAksesSheet(showHakAksesSheet, false)
                scope.launch {
                    // The sheet is hidden first, and the reload runs afterwards in a coroutine
                    // because it suspends and the close callback cannot wait for it.
                    hakAksesReload(loadData, isDesktop, userController)
                }
            }
        )
    }
}

@Composable
private fun CustomToastSnackbarHost(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData
) {
    // The level is read from state on each recomposition, so the snackbar follows the latest level
    // set.
    CustomToastSnackbar(
        snackbarData = data,
        toastLevel = toastLevelOf(toastLevel)
    )
}

@Composable
private fun UserScreenSearchIconButton(showListDialog: MutableState<Boolean>) {
    CustomIconButton(
        icon = Icons.Default.Search,
        onClick = {
            setShowListDialog(showListDialog, true)
        },
        contentDescription = "Cari",
        tint = MaterialTheme.colorScheme.primary,
        tooltip = "Cari pengguna"
    )
}

/**
 * Launches the username lookup and moves focus to the username field straight away, so focus
 * changes before the lookup has finished.
 */
private fun KeyboardActionScope.handleUserScreenDialogImeActionPerformed(scope: CoroutineScope, focusUserName: FocusRequester, enterKodeUser: suspend () -> Unit) {
    scope.launch {
        userNameEnterJob(enterKodeUser)
    }
    focusUserName.requestFocus()
}

/**
 * The whole model is replaced by a copy with one field changed, never mutated in place, so the
 * state holder sees a new value and recomposes.
 */
private fun handleUserScreenDialogValueChange(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(username = it))
}

private fun KeyboardActionScope.handleUserScreenDialogImeActionPerformed1(focusPassword: FocusRequester) {
    focusPassword.requestFocus()
}

private fun handleUserScreenDialogValueChange1(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(password = it))
}

private fun KeyboardActionScope.handleUserScreenDialogImeActionPerformed2(scope: CoroutineScope, saveUser: suspend () -> Unit) {
    scope.launch {
        saveUserJob(saveUser)
    }
}

private fun handleUserScreenDialogValueChange2(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(role = it))
}

private fun handleUserScreenDialogValueChange3(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(namaLengkap = it))
}

/**
 * Clears edit mode and the form id before blanking the model, so the next save starts as a new
 * user with all four fields empty.
 */
private fun userScreenDialogResetForm(focusUserID: FocusRequester, isEdit: MutableState<Boolean>, idUserForm: MutableState<String?>, userItem: MutableState<UsersModel>) {
    setIsEdit(isEdit, false)
    setIdUserForm(idUserForm, null)
    setUserItem(userItem, UsersModel("", "", "", ""))
    // Focus returns to the ID field only when a hardware keyboard is present.
    if (AppViewportState.isHardwareKeyboardAvailable()) focusUserID.requestFocus()
}

@Composable
private fun CustomToastSnackbarHost2(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData
) {
    CustomToastSnackbar(
        snackbarData = data,
        toastLevel = toastLevelOf(toastLevel)
    )
}
