/*
 * Provides helpers for the User screen: snackbar notices, master-sync triggers, loading a chosen
 * user into the form, closing the access-rights sheet, a narrow-screen list sheet and the
 * non-desktop form. The helpers hold no state of their own. They read and write the screen's
 * values through getter and setter lambdas, and they read at call or click time rather than
 * capturing values. The form's buttons launch the screen's save and delete suspend functions in
 * the passed scope, and deletion goes through a confirmation dialog first.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.feature.master.controller.UserController
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox

// Penolong layar User (pesan, sinkron, form non-desktop, lembar daftar dan lembar Hak Akses).

internal fun showToast(scope: CoroutineScope, snackbarHostState: SnackbarHostState, msg: String, @Suppress("UNUSED_PARAMETER") type: ToastLevel) {
    // Launched so the caller is not suspended while the snackbar stays on screen. This helper does
    // not change the toast level.
    scope.launch { snackbarHostState.showSnackbar(msg) }
}

/**
 * The level is read through the lambda each time this composes, so the latest level is used.
 */
@Composable
internal fun SnackbarContent(toastLevel: () -> ToastLevel, data: SnackbarData) = CustomToastSnackbar(data, toastLevel())

/**
 * The message depends on isEdit: an update text in edit mode, a saved text otherwise.
 */
internal suspend fun showSaveUserSnackbar(snackbarHostState: SnackbarHostState, isEdit: Boolean) =
    snackbarHostState.showSnackbar(if (isEdit) "User berhasil diupdate" else "User berhasil disimpan")

/**
 * Save and delete completion both start the same master sync.
 */
internal fun saveUserCompleted() = BackgroundSyncManager.triggerMasterSync()

internal fun deleteUserCompleted() = BackgroundSyncManager.triggerMasterSync()

internal suspend fun deleteUserSuccessNotice(snackbarHostState: SnackbarHostState) = snackbarHostState.showSnackbar("User berhasil dihapus")

/**
 * Puts the exception message into the text; in a Kotlin string template a null message shows as
 * "null".
 */
internal suspend fun deleteUserFailureNotice(snackbarHostState: SnackbarHostState, e: Exception) =
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")

/**
 * Its text tells the user the only remaining user cannot be deleted.
 */
internal suspend fun deleteUserLastUserNotice(snackbarHostState: SnackbarHostState) =
    snackbarHostState.showSnackbar("Hanya ada 1 User. Tidak bisa dihapus.")

/** Muat [user] ke form dalam mode ubah. */
internal fun applyUserToForm(
    userItem: () -> UsersModel,
    setUserItem: (UsersModel) -> Unit,
    setIdUserForm: (String?) -> Unit,
    setIsEdit: (Boolean) -> Unit,
    user: UsersModel,
) {
    // The order is the item, then its id, then edit mode, so the form holds the user before it
    // switches to edit mode.
    setUserItem(user)
    setIdUserForm(user.id)
    setIsEdit(true)
}

/** Tutup lembar Hak Akses lalu muat ulang user dan level (juga di controller desktop). */
internal fun onHakAksesSheetDismiss(
    scope: CoroutineScope,
    showHakAksesSheet: () -> Boolean,
    hide: () -> Unit,
    loadData: suspend () -> Unit,
    isDesktop: Boolean,
    userController: UserController,
) {
    // Does nothing if the sheet is already hidden, so a repeated close does not reload a second
    // time.
    if (!showHakAksesSheet()) return
    hide()
    // The sheet hides first and the reload runs afterwards. On desktop the controller reloads
    // after the screen's own loadData finishes.
    scope.launch {
        loadData()
        if (isDesktop) userController.loadData()
    }
}

@Composable
internal fun HakAksesSheetContent(
    scope: CoroutineScope,
    loadData: suspend () -> Unit,
    isDesktop: Boolean,
    userController: UserController,
    showHakAksesSheet: () -> Boolean,
    setShowHakAksesSheet: (Boolean) -> Unit,
    column: ColumnScope,
) {
    // A minimum height of 480dp gives the access-rights screen room inside the sheet.
    Column(Modifier.fillMaxWidth().heightIn(min = 480.dp)) {
        // Closing goes through the dismiss helper, so the user and level data are refreshed after
        // the sheet hides.
        HakAksesScreen(onClose = { onHakAksesSheetDismiss(scope, showHakAksesSheet, { setShowHakAksesSheet(false) }, loadData, isDesktop, userController) })
    }
}

/** Lembar daftar user (layar sempit): cari dan pilih user untuk dimuat ke form. */
@Composable
internal fun ListDialogContent(
    showListDialog: () -> Boolean,
    isWideScreen: () -> Boolean,
    urutKey: () -> String,
    setUrutKey: (String) -> Unit,
    urutNaik: () -> Boolean,
    setUrutNaik: (Boolean) -> Unit,
    searchText: () -> String,
    setSearchText: (String) -> Unit,
    filteredUsers: () -> List<UsersModel>,
    onSelectUser: (UsersModel) -> Unit,
    scope: ColumnScope,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Daftar User")
        WinUiTextBox(searchText(), setSearchText, Modifier.fillMaxWidth(), label = "Cari User")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Cycles userName to userId to level and back to userName. Any other key resets to
            // userName.
            WinUiButton(text = "Urut: ${urutKey()}", onClick = {
                setUrutKey(when (urutKey()) { "userName" -> "userId"; "userId" -> "level"; else -> "userName" })
            })
            // Flips the sort direction, and the label shows the current direction.
            WinUiButton(text = if (urutNaik()) "A-Z" else "Z-A", onClick = { setUrutNaik(!urutNaik()) })
        }
        // Capped at 480dp so a long list scrolls inside the sheet.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
            // Rows are keyed by id, and LazyColumn requires those keys to be unique within the
            // list.
            items(filteredUsers(), key = { it.id }) { u ->
                Text("${u.userId}  ${u.userName}  ${u.level.orEmpty()}", Modifier.fillMaxWidth().clickable { onSelectUser(u) }.padding(vertical = 8.dp))
                HorizontalDivider()
            }
        }
    }
}

/** Form User tata letak non-desktop: User id, username, password, level; simpan/hapus/cari. */
@Composable
internal fun ContentBody(
    snackbarHostState: SnackbarHostState,
    isWideScreen: () -> Boolean,
    focusUserID: FocusRequester,
    scope: CoroutineScope,
    enterKodeUser: suspend () -> Unit,
    focusUserName: FocusRequester,
    focusPassword: FocusRequester,
    saveUser: suspend () -> Unit,
    deleteUser: suspend () -> Unit,
    isEdit: () -> Boolean,
    setIsEdit: (Boolean) -> Unit,
    userItem: () -> UsersModel,
    setUserItem: (UsersModel) -> Unit,
    showListDialog: () -> Boolean,
    setShowListDialog: (Boolean) -> Unit,
    listHakAkses: () -> List<HakAksesModel>,
    showHakAksesSheet: () -> Boolean,
    setShowHakAksesSheet: (Boolean) -> Unit,
    isProcessing: () -> Boolean,
    setIsProcessing: (Boolean) -> Unit,
    idUserForm: () -> String?,
    setIdUserForm: (String?) -> Unit,
    showDeleteConfirm: () -> Boolean,
    setShowDeleteConfirm: (Boolean) -> Unit,
    urutKey: () -> String,
    setUrutKey: (String) -> Unit,
    urutNaik: () -> Boolean,
    setUrutNaik: (Boolean) -> Unit,
    searchText: () -> String,
    setSearchText: (String) -> Unit,
    filteredUsers: () -> List<UsersModel>,
    terapkanUserKeForm: (UsersModel) -> Unit,
    toastLevel: () -> ToastLevel,
    setToastLevel: (ToastLevel) -> Unit,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        val u = userItem()
        // Each change copies the current userItem() rather than the captured u, so edits to other
        // fields are not lost.
        WinUiTextBox(u.userId, { setUserItem(userItem().copy(userId = it)) }, Modifier.fillMaxWidth(), label = "User ID",
            focusRequester = focusUserID, onImeAction = { scope.launch { enterKodeUser() }; focusUserName.requestFocus() })
        WinUiTextBox(u.userName, { setUserItem(userItem().copy(userName = it)) }, Modifier.fillMaxWidth(), label = "Username",
            focusRequester = focusUserName, onImeAction = { focusPassword.requestFocus() })
        WinUiTextBox(u.password, { setUserItem(userItem().copy(password = it)) }, Modifier.fillMaxWidth(), label = "Password",
            focusRequester = focusPassword)
        CustomExposedDropdown(
            value = u.level.orEmpty(), label = "Level Akses", options = listHakAkses().map { it.level },
            onValueChange = { setUserItem(userItem().copy(level = it)) }, modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled while isProcessing is true. The label reads Update in edit mode and Simpan
            // otherwise.
            WinUiButton(text = if (isEdit()) "Update" else "Simpan", isPrimary = true, enabled = !isProcessing(), onClick = { scope.launch { saveUser() } })
            // Shown only in edit mode, and it opens the confirmation dialog instead of deleting
            // directly.
            if (isEdit()) WinUiButton(text = "Hapus", onClick = { setShowDeleteConfirm(true) })
            // Leaves edit mode, clears the form id and replaces the user with a blank four-field
            // model, so the next save counts as new.
            WinUiButton(text = "Baru", onClick = {
                setIsEdit(false); setIdUserForm(null); setUserItem(UsersModel("", "", "", ""))
            })
            WinUiButton(text = "Cari", onClick = { setShowListDialog(true) })
            WinUiButton(text = "Hak Akses", onClick = { setShowHakAksesSheet(true) })
        }
        // The snackbar sits inside the column under the buttons and takes its style from
        // toastLevel().
        SnackbarHost(snackbarHostState) { data -> CustomToastSnackbar(data, toastLevel()) }
    }
    if (showDeleteConfirm()) {
        // Confirming hides the dialog first and then launches the deletion.
        CustomDialog(
            title = "Hapus User",
            message = "Hapus user ${userItem().userName}?",
            onConfirm = { setShowDeleteConfirm(false); scope.launch { deleteUser() } },
            onDismiss = { setShowDeleteConfirm(false) },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }
}
