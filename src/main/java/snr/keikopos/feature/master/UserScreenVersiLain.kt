/*
 * Holds composables and helpers for a user-management screen: user lists with search and sort
 * controls, a bottom-sheet body, an access-rights panel, toast snackbar hosts and form field
 * handlers. All state lives in MutableState holders owned by the caller, and these functions read
 * and write them directly or through the set* and *Of helpers. Choosing a user in any list calls
 * terapkanUserKeForm and, when isWideScreen is false, sets showListDialog to false. Handlers that
 * need suspend work launch it in the caller's CoroutineScope and return at once. The snackbar
 * helper sets the toast level before showing, so the host draws the matching level.
 */
package snr.keikopos.feature.master

// Bagian versi lain UserScreen (daftar, lembar dan penolong form dengan bentuk state lain) yang
// tidak dipanggil layar ini; di luar build (lihat README).

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.master.controller.UserController
import snr.keikopos.feature.master.ui2.UserWorkspaceView
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.util.BackHandler
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomIconButton
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Surface
import snr.keikopos.global.CustomToastSnackbar
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.ui.graphics.Color
import snr.keikopos.global.CustomInput
import snr.keikopos.global.desktop.DataGridKolom
import snr.keikopos.global.desktop.DataGridToolbar
import snr.keikopos.global.desktop.DataGridUnda

/**
 * Lays out a search-and-sort row over one of three lists. It uses a DesktopDataGrid when the
 * desktop layout is active off Android, a one-line tappable row per user on Android, and otherwise
 * a four-column table with a Pilih button. Every selection path takes the same two steps: it
 * applies the user to the form, then closes the list dialog only on narrow screens.
 */
@Composable
private fun UserListSection(
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredUsers: MutableState<List<UsersModel>>,
    terapkanUserKeForm: (UsersModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The sort keys are "userName", "userId" and "level", each paired with its label, and
            // the sort callbacks write straight into the caller's holders. searchContent receives
            // the modifier BarisCariUrut picks for the field and adds a test tag so UI tests can
            // find it. Typing writes searchText; this function does not filter filteredUsers
            // itself.
            BarisCariUrut(
                wide = isWideScreen.value,
                opsiUrut = listOf("userName" to "Username", "userId" to "User ID", "level" to "Level"),
                urutKey = urutKey.value,
                onUrutKeyChange = { urutKey.value = it },
                urutNaik = urutNaik.value,
                onUrutNaikChange = { urutNaik.value = it },
                searchContent = { modifierCari ->
                    UserSearchField(
                        modifier = modifierCari.testTag("user-search-field"),
                        query = searchText.value,
                        onQueryChange = { searchText.value = it },
                    )
                },
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Grid desktop hanya dipakai pada layout desktop di luar Android.
        if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
            // Remembered with no keys, so the grid state with its columns and cell mapping is
            // built once and kept across recompositions; the rows are passed separately as items.
            // Cells map column keys to text, null fields show as empty, and any other key gives an
            // empty string. Rows are keyed by userId, with null turned into empty.
            val gridState = remember {
                DataGridState(
                    kolom = kolomUser(),
                    keyOf = { item -> item.userId.orEmpty() },
                    cellContent = { item, colKey ->
                        DataGridNilai(
                            text = when (colKey) {
                                "userId" -> item.userId.orEmpty()
                                "userName" -> item.userName.orEmpty()
                                "level" -> item.level?.name.orEmpty()
                                else -> ""
                            },
                        )
                    },
                )
            }
            // Takes the remaining height through weight(1f). A row interaction and the row's Pilih
            // button do exactly the same thing.
            DesktopDataGrid<UsersModel>(
                state = gridState,
                items = filteredUsers.value,
                modifier = Modifier.fillMaxWidth().weight(1f),
                emptyTitle = "Belum ada user",
                emptyDescription = "Tambahkan user baru lewat form.",
                onRowInteract = { item ->
                    terapkanUserKeForm(item)
                    if (!isWideScreen.value) showListDialog.value = false
                },
                rowAction = { item ->
                    Button(
                        onClick = {
                            terapkanUserKeForm(item)
                            if (!isWideScreen.value) showListDialog.value = false
                        },
                    ) { Text("Pilih") }
                },
                rowHeight = DesktopMetrics.ctlHSm,
                toolbarExtraContent = { },
            )
        } else {
            // The header weights of 1, 1.5, 1 and 1 match the weights of the table rows further
            // down, so the labels line up with their cells.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("User id", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                Text("Username", modifier = Modifier.weight(1.5f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                Text("Level", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                Text("Aksi", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            }
            HorizontalDivider()
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Android rows show only "userId | userName" on one line, with no Pilih button;
                // tapping a row selects it, even though the header above still lists four columns.
                if (CommonUiDimens.isAndroid()) {
                    // The key joins userId and list index, for example "U01_3" for user U01 at
                    // index 3, so keys differ even when userIds are null or repeated. A user that
                    // moves to another position gets a new key.
                    itemsIndexed(
                        items = filteredUsers.value,
                        key = { listIndex, user -> "${user.userId}_${listIndex}" },
                    ) { mobileIndex, user ->
                        ZebraListRow(modifier = Modifier.fillMaxWidth(), index = mobileIndex) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // Tapping anywhere on the row selects the user; the dialog
                                        // is closed only when the screen is narrow.
                                        terapkanUserKeForm(user)
                                        if (!isWideScreen.value) showListDialog.value = false
                                    }
                                    .padding(vertical = 6.dp, horizontal = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                // Null fields print as empty, so userId "U01" with no userName
                                // shows as "U01 | ".
                                Text(
                                    text = "${user.userId ?: ""} | ${user.userName ?: ""}",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            HorizontalDivider()
                        }
                    }
                } else {
                    // Keyed by userId, with null mapped to an empty string.
                    items(
                        items = filteredUsers.value,
                        key = { user -> user.userId ?: "" },
                    ) { user ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                user.userId ?: "",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                user.userName ?: "",
                                modifier = Modifier.weight(1.5f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                user.level?.name ?: "",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // The Pilih button is centred in the last weight-1 column, under the
                            // Aksi header.
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                Button(
                                    onClick = {
                                        terapkanUserKeForm(user)
                                        if (!isWideScreen.value) showListDialog.value = false
                                    },
                                ) { Text("Pilih") }
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

/**
 * Sets the shared toast level before launching showSnackbar, so the snackbar host, which reads
 * that level when it draws, styles this message to match. showSnackbar suspends until the snackbar
 * is dismissed or times out, which is why it runs in the given scope and this function returns at
 * once.
 */
private fun showUserSnackbarMessage(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    msg: String,
    lvl: ToastLevel,
) {
    setToastLevel(toastLevel, lvl)
    scope.launch { snackbarHostState.showSnackbar(message = msg) }
}

/**
 * Loads an existing user into the form by storing the model, using its id as the form id and
 * switching edit mode on.
 */
private fun editUser(
    userItem: MutableState<UsersModel?>,
    idUserForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    item: UsersModel,
) {
    userItem.value = item
    idUserForm.value = item.id
    isEdit.value = true
}

/**
 * Sheet body: a title row whose close button sets showListDialog to false, then the user list
 * filling the rest. The same showListDialog and isWideScreen holders are passed to the list, so
 * picking a user there closes this sheet on narrow screens.
 */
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

/**
 * Hides the access sheet first, then reloads users in a launched coroutine, so the sheet closes at
 * once instead of waiting for the reload. isDesktop and the controller are passed on to
 * reloadUsers.
 */
private fun refreshUsersAfterAccessSheet(
    scope: CoroutineScope,
    showHakAksesSheet: MutableState<Boolean>,
    loadData: () -> Unit,
    isDesktop: Boolean,
    userController: UserController,
) {
    setShowHakAksesSheet(showHakAksesSheet, false)
    scope.launch { reloadUsers(loadData, isDesktop, userController) }
}

/**
 * Shows HakAksesScreen on a rounded 16dp surface. Closing it follows the same order as
 * refreshUsersAfterAccessSheet: hide the sheet, then run hakAksesReload in the scope.
 */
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
                    hakAksesReload(loadData, isDesktop, userController)
                }
            }
        )
    }
}

/**
 * Draws the snackbar data with the toast level current at draw time, read through toastLevelOf, so
 * the level set just before showSnackbar is the one used.
 */
@Composable
private fun CustomToastSnackbarHost(
    toastLevel: MutableState<ToastLevel>,
    data: SnackbarData
) {
    CustomToastSnackbar(
        snackbarData = data,
        toastLevel = toastLevelOf(toastLevel)
    )
}

/**
 * Search button that opens the user list dialog by setting showListDialog to true.
 */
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
 * On the IME action from the user ID field, enterKodeUser is started through userNameEnterJob in
 * the scope. Focus moves to the username field at once, before that job finishes.
 */
private fun KeyboardActionScope.handleUserScreenDialogImeActionPerformed(scope: CoroutineScope, focusUserName: FocusRequester, enterKodeUser: suspend () -> Unit) {
    scope.launch {
        userNameEnterJob(enterKodeUser)
    }
    focusUserName.requestFocus()
}

/**
 * Each value-change handler reads the current model, copies it with one field replaced and writes
 * it back, so the other fields keep their values; this one sets username.
 */
private fun handleUserScreenDialogValueChange(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(username = it))
}

/**
 * Moves focus on to the password field; nothing else happens on this IME action.
 */
private fun KeyboardActionScope.handleUserScreenDialogImeActionPerformed1(focusPassword: FocusRequester) {
    focusPassword.requestFocus()
}

/**
 * Same read-copy-write pattern, replacing password.
 */
private fun handleUserScreenDialogValueChange1(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(password = it))
}

/**
 * Starts the save through saveUserJob in the scope and returns at once, without changing focus.
 */
private fun KeyboardActionScope.handleUserScreenDialogImeActionPerformed2(scope: CoroutineScope, saveUser: suspend () -> Unit) {
    scope.launch {
        saveUserJob(saveUser)
    }
}

/**
 * Same read-copy-write pattern, replacing role.
 */
private fun handleUserScreenDialogValueChange2(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(role = it))
}

/**
 * Same read-copy-write pattern, replacing namaLengkap.
 */
private fun handleUserScreenDialogValueChange3(userItem: MutableState<UsersModel>, it: String) {
    setUserItem(userItem, userItemOf(userItem).copy(namaLengkap = it))
}

/**
 * Puts the form back into add mode: the edit flag goes off, the form id becomes null and the model
 * gets four empty strings. Focus goes to the user ID field only when a hardware keyboard is
 * detected; otherwise it is left where it is.
 */
private fun userScreenDialogResetForm(focusUserID: FocusRequester, isEdit: MutableState<Boolean>, idUserForm: MutableState<String?>, userItem: MutableState<UsersModel>) {
    setIsEdit(isEdit, false)
    setIdUserForm(idUserForm, null)
    setUserItem(userItem, UsersModel("", "", "", ""))
    if (AppViewportState.isHardwareKeyboardAvailable()) focusUserID.requestFocus()
}

/**
 * Same body as CustomToastSnackbarHost: the snackbar is styled by whatever toast level the shared
 * holder has when it draws.
 */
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

/**
 * Shows a titled list with a filtered-over-total count and a toolbar whose sort options come from
 * the caller. Below it comes either a sortable DataGridUnda on wide screens or a plain ListItem
 * list on narrow ones. Sort state and search text are the caller's holders; this function only
 * displays filteredUsers and never filters it.
 */
@Composable
private fun UserListSection(
    modifier: Modifier,
    listUsers: List<UsersModel>,
    filteredUsers: MutableState<List<UsersModel>>,
    isWideScreen: State<Boolean>,
    terapkanUserKeForm: (UsersModel) -> Unit,
    searchText: MutableState<String>,
    showListDialog: MutableState<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    opsiUrut: List<Pair<String, String>>
) {
    // Remembered once. These keys identify the columns, and sortValueOf hands a key and a row to
    // nilaiUser.
    val kolomUser = remember {
        listOf(
            DataGridKolom<UsersModel>("id", "ID", 0.22f),
            DataGridKolom<UsersModel>("nama", "Nama", 0.40f),
            DataGridKolom<UsersModel>("role", "Role", 0.25f),
            DataGridKolom<UsersModel>("aksi", "Aksi", 0.13f, isNumeric = true)
        )
    }

    // fillMaxHeight gives the weight(1f) list below a bounded height to fill.
    Column(modifier = modifier.fillMaxHeight()) {
        // Shows the filtered count over the full count; for example, 3 of 10 users matching gives
        // "Daftar User  (3/10)".
        Text(
            text = "Daftar User  (${filteredUsers.value.size}/${listUsers.size})",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Sort controls plus a search slot; the toolbar supplies the modifier for the search field
        DataGridToolbar(
            opsiUrut = opsiUrut,
            urutKey = urutKey.value,
            onUrutKeyChange = { urutKey.value = it },
            urutNaik = urutNaik.value,
            onUrutNaikChange = { urutNaik.value = it },
            pencarian = { mod ->
                CustomInput(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    label = "Cari Daftar User",
                    modifier = mod,
                    placeholder = "User id atau nama...",
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "cari",
                            tint = Color.Gray
                        )
                    },
                    tooltipText = "Cari user berdasarkan ID atau nama"
                )
            }
        )

        Spacer(modifier = Modifier.height(8.dp))

        if (isWideScreen.value) {
            // Gets the rows unsorted, together with sortKey, sortAscending and sortValueOf, so the
            // ordering is worked out inside the grid from nilaiUser values. Rows are keyed by id.
            DataGridUnda<UsersModel>(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                data = filteredUsers.value,
                columns = kolomUser,
                keyOf = { it.id },
                sortValueOf = { item, key -> nilaiUser(item, key) },
                sortKey = urutKey.value,
                sortAscending = urutNaik.value,
                onRowClick = {
                    terapkanUserKeForm(it)
                    if (!isWideScreen.value) showListDialog.value = false
                },
                rowActions = { item ->
                    CustomIconButton(
                        icon = Icons.Default.Edit,
                        onClick = {
                            terapkanUserKeForm(item)
                            if (!isWideScreen.value) showListDialog.value = false
                        },
                        contentDesc = "Edit user",
                        tint = MaterialTheme.colorScheme.secondary,
                        size = DesktopMetrics.ctlHSm,
                        tooltipText = "Buka user ini di form"
                    )
                }
            )
        } else {
            // Narrow layout: each user is a ListItem with nama as the headline and id below it.
            // Tapping applies the user to the form and, since the screen is narrow, closes the
            // dialog.
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                items(filteredUsers.value) { user ->
                    ListItem(
                        headlineContent = { Text(user.nama) },
                        supportingContent = { Text(user.id) },
                        modifier = Modifier.clickable {
                            terapkanUserKeForm(user)
                            if (!isWideScreen.value) showListDialog.value = false
                        }
                    )
                }
                // Appended after the items call, so an empty list renders just this message.
                if (filteredUsers.value.isEmpty()) {
                    item { Text("Tidak ada data user") }
                }
            }
        }
    }
}

