package snr.keikopos.feature.master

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

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserScreen(onBack: () -> Unit) {

    val scope = rememberCoroutineScope()
    val isWideScreen by AppViewportState.isWideScreenState()

    // --- STATE ---
    val snackbarHostState = remember { SnackbarHostState() }

    // Level toast yang dipakai snackbar
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    // -----------------------

    // 1. Ambil SessionManager
    val sessionManager = LocalSessionManager.current

    // 2. Ambil Database Engine dari Global
    val repoFactory = LocalRepositorySwitcher.current

    // 3. Deteksi mode desktop/workspace lokal.
    val isDesktop = CommonUiDimens.isDesktopLayoutActive()

    // 4. Controller shared untuk mobile dan desktop.
    val userController = remember(repoFactory, sessionManager) {
        UserController(repoFactory, sessionManager, scope) { msg, type ->
            // Kita set levelnya dulu
            toastLevel = type

            // Baru panggil showToast (tanpa set levelnya lagi di dalam sini)
            showToast(scope, snackbarHostState, msg, type)
        }
    }

    BackHandler(onBack = { onBack() })

    // --- INILAH KONTRAK REPOSITORY KITA ---
    val userRepo =repoFactory.userRepository
    val hakAksesRepo =repoFactory.hakAksesRepository
    // 3. State Data
    var listUsers by remember { mutableStateOf<List<UsersModel>>(emptyList()) }
    var filteredUsers by remember { mutableStateOf<List<UsersModel>>(emptyList()) }
    var listHakAkses by remember { mutableStateOf<List<HakAksesModel>>(emptyList()) }
    var searchText by remember { mutableStateOf("") }

    // State untuk Form (Tengah)
    var userItem by remember { mutableStateOf(UsersModel("", "", "", "")) }
    var isEdit by remember { mutableStateOf(false) }
    var urutKey by remember { mutableStateOf("userName") }
    var urutNaik by remember { mutableStateOf(true) }
    var idUserForm by remember { mutableStateOf<String?>(null) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showListDialog by remember { mutableStateOf(false) }
    var showHakAksesSheet by remember { mutableStateOf(false) }
    // Created with true so the list sheet skips the half-expanded state.
    val sheetState = rememberModalBottomSheetState(true)
    // Set only while a save or delete is actually running; validation failures never switch it on.
    var isProcessing by remember { mutableStateOf(false) } // Saklar Loading
    val focusUserID = remember { FocusRequester() }
    val focusUserName = remember { FocusRequester() }
    val focusPassword = remember { FocusRequester() }


    // --- LOAD DATA ---
    val loadData: suspend () -> Unit = remember(userRepo, hakAksesRepo) {
        suspend {
            try {
                listUsers = userRepo.getActiveUsers()
                listHakAkses = hakAksesRepo.getAllHakAkses()
            } catch (e: Exception) { println("Error loading Users: ${e.message}") }
        }
    }

    // --- LOGIC FILTER & SORT ---
    LaunchedEffect(searchText, listUsers, urutKey, urutNaik) {
        // A blank search shows every loaded user; otherwise userId or userName must contain the
        // text, ignoring case.
        val hasilCari = if (searchText.isBlank()) {
            listUsers
        } else {
            listUsers.filter {
                it.userId.contains(searchText, ignoreCase = true) ||
                        it.userName.contains(searchText, ignoreCase = true)
            }
        }
        // An unknown urutKey falls back to sorting by userName.
        val hasilUrut = when (urutKey) {
            "userId" -> hasilCari.sortedBy { it.userId }
            "level" -> hasilCari.sortedBy { it.level }
            else -> hasilCari.sortedBy { it.userName }
        }
        // Descending order is the ascending result reversed, so users with equal keys also swap
        // their relative order.
        filteredUsers = if (urutNaik) hasilUrut else hasilUrut.reversed()
    }

    // LOGIKA SIMPAN DATA
    val saveUser: suspend () -> Unit = remember(sessionManager, userRepo, scope, loadData) {
        suspend {
                try {
                    // 1. AMBIL ID AUDITOR (Wajib)
                    val currentUserId = sessionManager.getUserId()
                    // A save needs a session user id; without one it stops before isProcessing is
                    // switched on.
                    if (currentUserId.isNullOrEmpty()) {
                        toastLevel = ToastLevel.Warning
                        val pesan = "Sesi tidak valid"
                        snackbarHostState.showSnackbar(pesan)
                        return@suspend
                    }

                    // 2. VALIDASI INPUT (TETAP GUNAKAN TOAST)
                    if (userItem.userId.isBlank()) {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("User id tidak boleh kosong")
                        return@suspend
                    }
                    if (userItem.userName.isBlank()) {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Username tidak boleh kosong")
                        return@suspend
                    }
                    if (userItem.level.isNullOrBlank()) {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Pilih Level Akses")
                        return@suspend
                    }

                    // 3. PROSES SIMPAN (UPSERT)
                    isProcessing = true // Saklar ON (Kandang Macan Terkunci)

                    // Logic ID: Kalau Edit pakai ID lama, Kalau Baru pakai UUID
                    val finalId = if (isEdit) {
                        userItem.id
                    } else {
                        java.util.UUID.randomUUID().toString()
                    }

                    // Model untuk Database (Baru)
                    val newModel = userItem.copy(
                        id = finalId,
                    )
                    // EKSEKUSI
                    userRepo.saveUser(newModel)

                    // 5. SUKSES UI
                    toastLevel = ToastLevel.Success
                    // showSnackbar suspends until the message is dismissed, so it runs in its own
                    // coroutine here; awaiting it would hold back the form reset and reload below.
                    scope.launch {
                        showSaveUserSnackbar(snackbarHostState, isEdit)
                    }

                    // Clearing edit mode, idUserForm and the model returns the form to a blank
                    // new-user entry before the list is reloaded.
                    isEdit = false
                    idUserForm = null
                    userItem = UsersModel("", "", "", "")
                    loadData()

                    // 6. KEMBALIKAN FOKUS
                    if (AppViewportState.isHardwareKeyboardAvailable()) {
                        focusUserID.requestFocus()
                    }

                    // SELESAI
                    scope.launch {
                        saveUserCompleted()
                    }

                } catch (e: Exception) {
                    toastLevel = ToastLevel.Danger
                    // This snackbar is awaited in place, so the finally block, and with it
                    // isProcessing = false, runs only after the message is dismissed.
                    snackbarHostState.showSnackbar("Error Save: ${e.message}")
                } finally {
                    // 4. WAJIB: Saklar OFF (Bagaimanapun hasilnya, sukses atau gagal, loading harus mati)
                    isProcessing = false
                }
            }
        }
    // 5. LOGIC HAPUS DATA (tidak bisa menghapus semua, minimal harus 1 data )
    val deleteUser: suspend () -> Unit = remember(scope, userRepo, loadData) {
        suspend {
            if (isEdit) {
                // 1. CEK SYARAT SISA DATA (Guard Clause / Penjaga Gerbang)
                if (listUsers.size > 1) {

                    // 2. PROSES HAPUS
                    try {
                        isProcessing = true

                        userRepo.deleteUser(userItem.id)
                        // SUKSES TOTAL
                        toastLevel = ToastLevel.Success

                        // DATABASE BERHASIL, BARU UI RESPON
                        scope.launch {
                            deleteUserSuccessNotice(snackbarHostState)
                        }
                        // The form is reset to a new blank entry only after the repository delete
                        // has succeeded.
                        isEdit = false
                        userItem = UsersModel("", "", "", "")
                        loadData()
                        if (AppViewportState.isHardwareKeyboardAvailable()) {
                            focusUserID.requestFocus()
                        }
                        scope.launch {
                            deleteUserCompleted()
                        }

                    } catch (e: Exception) {
                        toastLevel = ToastLevel.Danger

                        // DATABASE GAGAL, BARU UI RESPON
                        scope.launch {
                            deleteUserFailureNotice(snackbarHostState, e)
                        }
                    } finally {
                        // Runs whether the delete succeeds or fails, because both outcomes post
                        // their message in a separate coroutine.
                        isProcessing = false
                    }

                } else {
                    // 3. ATURAN MAIN (Data terakhir)
                    toastLevel = ToastLevel.Warning
                    scope.launch {
                        deleteUserLastUserNotice(snackbarHostState)
                    }
                }
            }
        }
    }

    // Terapkan data user terpilih ke form.
    val terapkanUserKeForm: (UsersModel) -> Unit = remember {
        { model ->
            applyUserToForm(
                userItem = { userItem },
                setUserItem = { userItem = it },
                setIdUserForm = { idUserForm = it },
                setIsEdit = { isEdit = it },
                user = model
            )
        }
    }

    // Dipanggil saat Enter di input User ID
    val enterKodeUser: suspend () -> Unit = remember {
        // The typed code is trimmed before lookup; a lookup error counts as not found.
        suspend {
            val kodeBersih = userItem.userId.trim()
            val dataDitemukan = try {
                userUntukKode(
                    modelSources = listOf(listUsers),
                    kodeBersih = kodeBersih,
                    idUserForm = idUserForm
                )
            } catch (e: Exception) {
                println("Error mencari User: ${e.message}")
                null
            }
            // A match loads that user into the form, which puts it in edit mode.
            if (dataDitemukan != null) {
                terapkanUserKeForm(dataDitemukan)
            } else if (kodeMasterBisaDicek(kodeBersih)) {
                // With no match for a code that passes the check, the form stops pointing at a
                // previously loaded user.
                idUserForm = null
            }
        }
    }

    // Runs once when the screen enters composition; focus is requested only when a hardware
    // keyboard is present, to avoid raising the on-screen keyboard.
    LaunchedEffect(Unit) {
        loadData()
        if (isDesktop) {
            userController.loadData()
        }
        // Waits one frame so the field tied to focusUserID has been composed and attached before
        // requestFocus is called on it.
        withFrameNanos { }
        if (AppViewportState.isHardwareKeyboardAvailable()) {
            focusUserID.requestFocus()
        }
    }
    // Reloads controller data whenever the layout switches into desktop mode.
    LaunchedEffect(isDesktop) {
        if (isDesktop) {
            userController.loadData()
        }
    }

    // Muat ulang data saat ada isyarat refresh.
    LaunchedEffectIsyarat {
        loadData()
        if (isDesktop) {
            userController.loadData()
        }
    }

    // --- DIALOG DAFTAR USER (DENGAN PENCARIAN) ---
    if (showListDialog) {
        val onDismiss = remember { { showListDialog = false } }
        CommonResponsiveSheet(
            showSheet = true,
            onDismiss = onDismiss,
            sheetState = sheetState,
            isWideScreen = isWideScreen,
            widthFraction = 0.9f
        ) {
            ListDialogContent(
                showListDialog = { showListDialog },
                isWideScreen = { isWideScreen },
                urutKey = { urutKey },
                setUrutKey = { urutKey = it },
                urutNaik = { urutNaik },
                setUrutNaik = { urutNaik = it },
                searchText = { searchText },
                setSearchText = { searchText = it },
                filteredUsers = { filteredUsers },
                onSelectUser = { model -> terapkanUserKeForm(model) },
                scope = this
            )
        }
    }
    if (showHakAksesSheet) {
        // Created inside the branch, so each opening of the sheet starts with a fresh sheet state.
        val hakAksesSheetState = rememberModalBottomSheetState(true)
        // Dismissing the access-level sheet is handled with loadData and the controller, letting
        // the user lists pick up access-level changes.
        val onHakAksesDismiss = remember(scope, loadData, isDesktop, userController) {
            { onHakAksesSheetDismiss(scope, { showHakAksesSheet }, { showHakAksesSheet = false }, loadData, isDesktop, userController) }
        }
        CommonResponsiveSheet(
            showSheet = true,
            onDismiss = onHakAksesDismiss,
            sheetState = hakAksesSheetState,
            isWideScreen = isWideScreen,
            widthFraction = 0.8f,
        ) {
            HakAksesSheetContent(
                scope = scope,
                loadData = loadData,
                isDesktop = isDesktop,
                userController = userController,
                showHakAksesSheet = { showHakAksesSheet },
                setShowHakAksesSheet = { showHakAksesSheet = it },
                column = this
            )
        }
    }

    // --- TAMPILAN UTAMA ---
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && (event.key == Key.Escape || event.key == Key.Back)) {
                    onBack()
                    true // Berarti: "Aksi sudah dijalankan, setop di sini jangan diteruskan."
                } else {
                    false // Berarti: "Bukan tombol kita, silakan lewat ke komponen lain."
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        CommonTopAppBar(
            title = "Data User",
            subtitle = "kelola data pengguna aplikasi/kasir",
            onBack = onBack
        )

        if (isDesktop) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                UserWorkspaceView(
                    controller = userController,
                    modifier = Modifier.fillMaxSize(),
                    onOpenHakAksesSheet = { showHakAksesSheet = true },
                    onClose = onBack
                )
                // In desktop layout the snackbar host sits over the workspace; the mobile layout
                // passes snackbarHostState to ContentBody instead.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 16.dp)
                ) { data -> SnackbarContent(toastLevel = { toastLevel }, data = data) }
            }
        } else {
            CommonSurfaceCard(modifier = Modifier.fillMaxSize()) {
                ContentBody(
                    snackbarHostState = snackbarHostState,
                    isWideScreen = { isWideScreen },
                    focusUserID = focusUserID,
                    scope = scope,
                    enterKodeUser = enterKodeUser,
                    focusUserName = focusUserName,
                    focusPassword = focusPassword,
                    saveUser = saveUser,
                    deleteUser = deleteUser,
                    isEdit = { isEdit },
                    setIsEdit = { isEdit = it },
                    userItem = { userItem },
                    setUserItem = { userItem = it },
                    showListDialog = { showListDialog },
                    setShowListDialog = { showListDialog = it },
                    listHakAkses = { listHakAkses },
                    showHakAksesSheet = { showHakAksesSheet },
                    setShowHakAksesSheet = { showHakAksesSheet = it },
                    isProcessing = { isProcessing },
                    setIsProcessing = { isProcessing = it },
                    idUserForm = { idUserForm },
                    setIdUserForm = { idUserForm = it },
                    showDeleteConfirm = { showDeleteConfirm },
                    setShowDeleteConfirm = { showDeleteConfirm = it },
                    urutKey = { urutKey },
                    setUrutKey = { urutKey = it },
                    urutNaik = { urutNaik },
                    setUrutNaik = { urutNaik = it },
                    searchText = { searchText },
                    setSearchText = { searchText = it },
                    filteredUsers = { filteredUsers },
                    terapkanUserKeForm = { terapkanUserKeForm(it) },
                    toastLevel = { toastLevel },
                    setToastLevel = { toastLevel = it }
                )
            }
        }
    }
}

// Column definitions for the user grid.
private fun kolomUser(): List<DataGridColumn> = listOf(
    DataGridColumn("userId", "User Id", 1.0f, tipe = DataGridTipe.TEKS),
    DataGridColumn("userName", "Username", 1.6f, tipe = DataGridTipe.TEKS),
    DataGridColumn("level", "Level", 1.0f, tipe = DataGridTipe.TEKS)
)

/**
 * Keys must match those in kolomUser; a null level and any unknown key both show as an empty cell
 * rather than failing.
 */
private fun nilaiUser(item: UsersModel, key: String): DataGridNilai = when (key) {
    "userId"   -> DataGridNilai(item.userId)
    "userName" -> DataGridNilai(item.userName)
    "level"    -> DataGridNilai(item.level ?: "")
    else       -> DataGridNilai("")
}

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
            // This row only writes the sort and search state. The rows below render filteredUsers
            // exactly as given and do no filtering or sorting of their own.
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
            // The grid state is remembered without keys, so kolomUser(), keyOf and cellContent are
            // captured once and later recompositions never rebuild them. Only the items passed to
            // DesktopDataGrid change.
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
            // weight(1f) gives the grid the height left in the Column after the search row and
            // spacer.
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
                Text("Aksi", modifier = Modifier.width(48.dp), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            }
            HorizontalDivider()
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Android rows show only "userId | userName" on one line, with no Pilih button and
                // no click handler, even though the header above still lists four columns.
                if (CommonUiDimens.isAndroid()) {
                    itemsIndexed(
                        items = filteredUsers.value,
                        key = { listIndex, user -> "${user.userId}_${listIndex}" },
                    ) { mobileIndex, user ->
                        ZebraListRow(modifier = Modifier.fillMaxWidth(), index = mobileIndex) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp, horizontal = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text(
                                    text = "${user.userId ?: ""} | ${user.userName ?: ""}",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            HorizontalDivider()
                        }
                    }
                } else {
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
                            // The column weights 1, 1.5 and 1 mirror the header row so the cells
                            // line up under their titles.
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

/**
 * Shows the user list as a sortable grid or a plain list. It only writes searchText, urutKey,
 * urutNaik and showListDialog and never changes filteredUsers, so that list must be updated from
 * outside for search to take effect.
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
    // Built once per composition with no keys. The widths 0.22 + 0.40 + 0.25 + 0.13 add up to 1.0.
    val kolomUser = remember {
        listOf(
            DataGridKolom<UsersModel>("id", "ID", 0.22f),
            DataGridKolom<UsersModel>("nama", "Nama", 0.40f),
            DataGridKolom<UsersModel>("role", "Role", 0.25f),
            DataGridKolom<UsersModel>("aksi", "Aksi", 0.13f, isNumeric = true)
        )
    }

    Column(modifier = modifier.fillMaxHeight()) {
        // Shows the matches against the total, for example "3/10" when a search keeps 3 of 10
        // users.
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

        // The sort key and direction only reach the grid. The narrow list shows filteredUsers in
        // the order it is given.
        if (isWideScreen.value) {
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
            // weight(1f) makes the list fill the height left under the title and toolbar inside
            // the fillMaxHeight column.
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                items(filteredUsers.value) { user ->
                    ListItem(
                        headlineContent = { Text(user.nama) },
                        supportingContent = { Text(user.id) },
                        modifier = Modifier.clickable {
                            terapkanUserKeForm(user)
                            // The form is filled before the dialog closes. isWideScreen is read at
                            // click time, so a layout change after composition still counts.
                            if (!isWideScreen.value) showListDialog.value = false
                        }
                    )
                }
                // The empty message is placed inside the list so it takes the same weighted space.
                if (filteredUsers.value.isEmpty()) {
                    item { Text("Tidak ada data user") }
                }
            }
        }
    }
}
