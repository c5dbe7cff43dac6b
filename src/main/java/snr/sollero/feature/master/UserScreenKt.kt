/*
 * Builds a Compose screen for maintaining users: a form for user id, username, password and access
 * level, with save, cancel and delete actions, plus a user list panel beside the form when the
 * window is wider than 850 dp. The form reads and writes userItem directly, and isEdit decides
 * whether saving updates or inserts and whether the id field and delete button are enabled.
 * saveUser and deleteUser run their dataUser calls on Dispatchers.IO, then call inputKosong and
 * refreshCompleteData. isProcessing is shared by both routines and the buttons, and saveUser
 * returns at once while it is true.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomButtonVariant
import snr.sollero.global.CustomDialog
import snr.sollero.global.CustomExposedDropdown
import snr.sollero.global.CustomIconButton
import snr.sollero.global.CustomInput
import snr.sollero.global.DialogType

@Composable
fun UserScreen() {
    // extraColors supplies the warningMessage colour used for validation messages and the
    // successMessage colour used after a save or delete.
    val extraColors = LocalExtraColors.current

    // Every call in this screen passes four arguments, so durationMs always takes its 3000 ms
    // default here.
    fun tampilkanToast(pesan: String, icon: ImageVector?, containerColor: Color, contentColor: Color, durationMs: Long = 3000L) {
    }

    // isProcessing drives isLoading on the save and delete buttons and disables BATAL, so the form
    // reflects any database call or post-save pause that is still running.
    var isProcessing by remember { mutableStateOf(false) }
    // The HAPUS button only sets this flag, and both dialog callbacks clear it, so a delete needs
    // a second confirmation step before deleteUser is launched.
    var showDeleteConfirm by remember { mutableStateOf(false) }

    // --- ADAPTIVE LAYOUT SETUP ---
    val windowInfo = LocalWindowInfo.current
    // containerSize is in pixels, so it is converted with the current density. For example, 1700
    // px at density 2.0 gives 850 dp, which is not wide because the test below is strictly greater
    // than 850 dp; 1800 px at the same density gives 900 dp and is wide.
    val screenWidthDp = with(LocalDensity.current) { windowInfo.containerSize.width.toDp() }

    // PENTING: Gunakan 'isWideScreen' (State) agar UI update saat lebar window berubah
    val isWideScreen by rememberUpdatedState(screenWidthDp > 850.dp)
    // remember keeps one SnackbarHostState across recompositions, and the SnackbarHost at the
    // bottom of the Box renders from it.
    val snackbarHostState = remember { SnackbarHostState() }
    // UI callbacks such as onClick and onDone cannot call suspend functions directly, so they
    // launch saveUser, deleteUser and enterKodeUser in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // Each requester is attached to its field through the focusRequester modifier, which lets
    // validation failures and keyboard Next actions move the cursor to that field.
    val focusUserID = remember { FocusRequester() }
    val focusUserName = remember { FocusRequester() }
    val focusPassword = remember { FocusRequester() }
    val focusKodeUser = remember { FocusRequester() }
    // toastLevel picks the snackbar colours: only the value "error", in any letter case, selects
    // the error colours; any other value, including this "INFO" default, uses primary.
    var toastLevel by remember { mutableStateOf("INFO") }

    // Validation runs in a fixed order and stops at the first failure, showing a warning and
    // focusing the offending field. For example, in add mode with id "  adm ", the id is trimmed
    // to "adm" and looked up; if that id is taken, the username, password and level are never
    // checked.
    suspend fun saveUser() {
        // This makes a second save request, from the button or from the password field's Done key,
        // return without doing anything while the first is still running.
        if (isProcessing) return
        // Every check and the final copy read from this one userItem reference.
        val item = userItem
        val idUserTrim = item.userId.trim()
        if (idUserTrim.isEmpty()) {
            tampilkanToast("User id wajib diisi!", Icons.Default.Warning, extraColors.warningMessage, Color.Black)
            focusUserID.requestFocus()
            return
        }
        // The duplicate lookup runs only when adding, because in edit mode the id field is
        // disabled and the id cannot change.
        if (!isEdit) {
            isProcessing = true
            // Only a result of exactly true counts as a duplicate. Setting isProcessing around the
            // lookup shows the loading state and blocks a second save while the query runs.
            val duplikat = withContext(Dispatchers.IO) { dataUser.cekUserId(idUserTrim).accessible() == true }
            // isProcessing is cleared right after the lookup so that a failing check below leaves
            // the form usable.
            isProcessing = false
            if (duplikat) {
                tampilkanToast("User ID sudah digunakan, pakai ID lain!", Icons.Default.Warning, extraColors.warningMessage, Color.Black)
                focusUserID.requestFocus()
                return
            }
        }
        val idUsernameTrim = item.userName.trim()
        if (idUsernameTrim.isEmpty()) {
            tampilkanToast("Username wajib diisi!", Icons.Default.Warning, extraColors.warningMessage, Color.Black)
            focusUserName.requestFocus()
            return
        }
        val idPasswordTrim = item.password.trim()
        if (idPasswordTrim.isEmpty()) {
            tampilkanToast("Password wajib diisi!", Icons.Default.Warning, extraColors.warningMessage, Color.Black)
            focusPassword.requestFocus()
            return
        }
        // A null level is treated the same as an empty one.
        val idLevelTrim = (item.level ?: "").trim()
        if (idLevelTrim.isEmpty()) {
            tampilkanToast("Level user wajib diisi!", Icons.Default.Warning, extraColors.warningMessage, Color.Black)
            focusKodeUser.requestFocus()
            return
        }
        // Apart from the duplicate lookup, set only after every check passes.
        isProcessing = true
        // The saved values are the trimmed ones: leading and trailing spaces are dropped even from
        // the password. lastLogin and status pass through unchanged from the form item.
        val dataToSave = item.copy(
            userId = idUserTrim,
            userName = idUsernameTrim,
            password = idPasswordTrim,
            level = idLevelTrim
        )
        // The database write runs off the main thread; isEdit selects an update of the whole
        // object or an insert.
        withContext(Dispatchers.IO) {
            if (isEdit) {
                dataUser.updateDataUser(dataToSave)
            } else {
                // The insert takes each column as a separate named argument rather than the data
                // object.
                dataUser.insertDataUser(
                    userId = dataToSave.userId,
                    userName = dataToSave.userName,
                    userPassword = dataToSave.password,
                    level = dataToSave.level,
                    lastLogin = dataToSave.lastLogin,
                    status = dataToSave.status
                )
            }
        }
        // The success message text depends only on isEdit.
        tampilkanToast(if (isEdit) "Data berhasil diupdate!" else "Provider baru berhasil disimpan!", Icons.Default.Info, extraColors.successMessage, Color.Black)
        // The form is cleared first, then the data is refreshed, so the list panel shows the row
        // that was just saved.
        inputKosong()
        // Refresh data
        if (isWideScreen) refreshCompleteData() else refreshCompleteData()
        // isProcessing stays true for 1.5 s after a successful save. During that time the buttons
        // show loading and any further saveUser call returns at once.
        delay(1500)
        toastLevel = "INFO"
        isProcessing = false
    }

    // Outside edit mode this returns immediately. Otherwise it deletes by the trimmed user id,
    // then clears the form and refreshes the data, just as a save does.
    suspend fun deleteUser() {
        if (!isEdit) return
        val idUserTrim = userItem.userId.trim()
        isProcessing = true

        withContext(Dispatchers.IO) {
            dataUser.deleteDataUser(idUserTrim)
        }

        // The success message is shown only after the IO call has returned.
        tampilkanToast("Data berhasil dihapus!", Icons.Default.Delete, extraColors.successMessage, Color.Black)
        inputKosong()
        if (isWideScreen) refreshCompleteData() else refreshCompleteData()
        toastLevel = "INFO"
        isProcessing = false
    }

    // The whole layout is held in this lambda and composed once, by the content() call at the end
    // of UserScreen.
    val content = @Composable {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // --- CONTENT ---
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // LEFT PANEL - FORM INPUT DENGAN SCROLL
                val scrollState = rememberScrollState()

                // When wide, the form takes 0.45 of the row width and the list panel 0.55; when
                // narrow, the form takes all of it. verticalScroll together with imePadding keeps
                // lower fields reachable when the on-screen keyboard is open.
                Column(
                    modifier = Modifier
                        .weight(if (isWideScreen) 0.45f else 1f)
                        .fillMaxHeight()
                        .verticalScroll(scrollState, enabled = true)
                        .imePadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title shows which mode the form is in, based on the same isEdit flag
                    // that saveUser uses to choose update or insert.
                    Text(
                        text = if (isEdit) "Edit User" else "Tambah User Baru",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )

                    // Form Fields
                    CustomInput(
                        value = userItem.userId,
                        onValueChange = {
                            userItem.userId = it
                        },
                        label = "User id",
                        enabled = !isEdit,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusUserID)
                            .onKeyEvent { keyEvent ->
                                // Shortcut key opens the user list dialog
                                if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.F2) {
                                    // Matching only KeyDown keeps the key release from triggering
                                    // again, and returning true consumes the F2 event so it is not
                                    // passed on.
                                    showListDialog = true
                                    true
                                } else false
                            },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(
                            onNext = {
                                scope.launch {
                                    // Focus moves to Username only after enterKodeUser has
                                    // returned inside the launched coroutine.
                                    enterKodeUser()
                                    focusUserName.requestFocus()
                                }
                            }
                        ),
                        // On narrow screens the user list is only reachable through this icon
                        trailingIcon = if (!isWideScreen) {
                            {
                                // With no contentDescription, accessibility services get no label
                                // for this search button.
                                IconButton(onClick = { showListDialog = true }) {
                                    Icon(Icons.Default.Search, contentDescription = null)
                                }
                            }
                        } else null,
                        placeholder = "ID unik user untuk login"
                    )
                    Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))
                    // The Next key moves focus straight to the password field.
                    CustomInput(
                        value = userItem.userName,
                        onValueChange = {
                            userItem.userName = it
                        },
                        label = "Username",
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusUserName),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(
                            onNext = { focusPassword.requestFocus() }
                        ),
                        placeholder = "Nama tampilan user"
                    )
                    Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

                    // PasswordVisualTransformation only masks what is drawn; userItem.password
                    // holds the text as typed. The Done key launches the same saveUser as the
                    // SIMPAN button.
                    CustomInput(
                        value = userItem.password,
                        onValueChange = {
                            userItem.password = it
                        },
                        label = "Password",
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusPassword),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                scope.launch { saveUser() }
                            }
                        ),
                        visualTransformation = PasswordVisualTransformation(),
                        placeholder = "Password untuk login user"
                    )

                    Spacer(Modifier.height(16.dp))

                    // The options are the level values from listHakAkses. A null level is shown as
                    // an empty selection, and choosing an option writes it straight into
                    // userItem.level.
                    CustomExposedDropdown(
                        selectedOption = userItem.level ?: "",
                        label = "Level Akses",
                        options = listHakAkses.map { it.level },
                        onOptionSelected = { userItem.level = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp)
                    )

                    Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))

                    // The whole row and the icon inside it set the same flag, so a tap on either
                    // one opens the access-rights sheet.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { showHakAksesSheet = true }
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            text = "Lihat Data Hak Akses",
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary
                        )
                        CustomIconButton(
                            icon = Icons.Default.Security,
                            onClick = { showHakAksesSheet = true },
                            contentDescription = "Lihat Hak Akses",
                            tint = MaterialTheme.colorScheme.primary,
                            iconSize = 32.dp,
                            tooltip = "Buka data hak akses untuk melihat detail permission"
                        )
                    }

                    Spacer(Modifier.height(24.dp))

                    // Action Buttons
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Save/Update Button
                        CustomButton(
                            if (isEdit) "UPDATE" else "SIMPAN",
                            onClick = { scope.launch { saveUser() } },
                            icon = if (isEdit) Icons.Default.Edit else Icons.Outlined.CheckCircle,
                            modifier = Modifier.weight(1f),
                            isLoading = isProcessing,
                            tooltip = "Simpan data user ke database"
                        )

                        // BATAL replaces userItem with a copy whose id, name, password and level
                        // are empty strings, leaving lastLogin and status as they were. It also
                        // leaves edit mode, which re-enables the id field, and returns focus to
                        // the id field.
                        CustomButton(
                            "BATAL",
                            onClick = {
                                userItem = userItem.copy(userId = "", userName = "", password = "", level = "")
                                isEdit = false
                                idUserForm = ""
                                focusUserID.requestFocus()
                            },
                            icon = Icons.Default.Cancel,
                            modifier = Modifier.weight(1f),
                            variant = CustomButtonVariant.Neutral,
                            enabled = !isProcessing,
                            containerColor = MaterialTheme.colorScheme.error,
                            tooltip = "Batalkan dan reset form"
                        )
                    }

                    // Delete Button (only in edit mode)
                    if (isEdit) {
                        Spacer(Modifier.height(CommonUiDimens.FieldVerticalSpacing))
                        // The delete button exists only in edit mode and merely opens the
                        // confirmation dialog.
                        CustomButton(
                            "HAPUS",
                            onClick = {
                                showDeleteConfirm = true
                            },
                            icon = Icons.Default.Delete,
                            modifier = Modifier.fillMaxWidth(),
                            variant = CustomButtonVariant.Danger,
                            isLoading = isProcessing,
                            containerColor = MaterialTheme.colorScheme.error,
                            tooltip = "Hapus data user dari database"
                        )
                    }

                    if (showDeleteConfirm) {
                        // On confirm, deleteUser is launched and the dialog is closed straight
                        // away, without waiting for the delete to finish.
                        CustomDialog(
                            title = "Hapus User?",
                            message = "Yakin ingin menghapus user ini?",
                            confirmText = "HAPUS",
                            dismissText = "BATAL",
                            buttonCount = 2,
                            type = DialogType.QUESTION,
                            onConfirm = {
                                scope.launch { deleteUser() }
                                showDeleteConfirm = false
                            },
                            onDismiss = { showDeleteConfirm = false }
                        )
                    }

                }

                // RIGHT PANEL - TABEL DATA (hanya tampil di layar lebar)
                if (isWideScreen) {
                    Spacer(Modifier.width(32.dp))
                    // The list panel takes the remaining 0.55 weight, after the 32 dp spacer, and
                    // is composed only on wide screens; on narrow screens the user list is reached
                    // through the search icon.
                    UserListSection(
                        modifier = Modifier.weight(0.55f).fillMaxHeight()
                    )
                }
            }
            // --- SNACKBAR ---
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                snackbar = { data: SnackbarData ->
                    val isError = toastLevel.lowercase() == "error"
                    Snackbar(
                        snackbarData = data,
                        containerColor = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        contentColor   = if (isError) MaterialTheme.colorScheme.onError  else MaterialTheme.colorScheme.onPrimary
                    )
                }
            )

        }
    }

    // Tampilkan konten utama
    content()
}
