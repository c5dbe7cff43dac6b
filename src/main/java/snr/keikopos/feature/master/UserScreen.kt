/*
 * Shows the user master screen and holds its shared state: the user and access-level lists, a
 * form-backed user being edited, search and sort settings, dialog flags, a busy flag and the
 * snackbar level. Data comes from the repositories of LocalRepositorySwitcher through loadData, is
 * filtered and sorted by an effect into filteredUsers, and is changed by the saveUser and
 * deleteUser suspend lambdas, which reload the lists afterwards. On desktop layouts the screen
 * hands the work area to UserWorkspaceView, driven by a UserController, and also reloads that
 * controller. On other layouts it passes state to ContentBody as getter and setter lambdas.
 */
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

/**
 * The screen stays on the user master until onBack is called, from the back handler, the Escape or
 * Back key, the top bar, or the desktop workspace close action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UserScreen(onBack: () -> Unit) {

    // Every coroutine launched from this scope is cancelled when UserScreen leaves the
    // composition, including snackbars that are still showing.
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
        // A new controller is created only when repoFactory or sessionManager changes. Its message
        // callback sets toastLevel before it calls showToast, so the snackbar content reads the
        // level that matches the message.
        UserController(repoFactory, sessionManager, scope) { msg, type ->
            // Kita set levelnya dulu
            toastLevel = type

            // Baru panggil showToast (tanpa set levelnya lagi di dalam sini)
            showToast(scope, snackbarHostState, msg, type)
        }
    }

    // Platform back goes through the same onBack as the top bar, so there is a single exit path.
    BackHandler(onBack = { onBack() })

    // --- INILAH KONTRAK REPOSITORY KITA ---
    val userRepo =repoFactory.userRepository
    // Both repositories are read from repoFactory on each recomposition, and loadData, saveUser
    // and deleteUser are rebuilt whenever either repository instance changes.
    val hakAksesRepo =repoFactory.hakAksesRepository
    // 3. State Data
    var listUsers by remember { mutableStateOf<List<UsersModel>>(emptyList()) }
    // filteredUsers is never edited directly; the LaunchedEffect below rebuilds it from listUsers,
    // searchText, urutKey and urutNaik.
    var filteredUsers by remember { mutableStateOf<List<UsersModel>>(emptyList()) }
    var listHakAkses by remember { mutableStateOf<List<HakAksesModel>>(emptyList()) }
    var searchText by remember { mutableStateOf("") }

    // State untuk Form (Tengah)
    var userItem by remember { mutableStateOf(UsersModel("", "", "", "")) }
    // isEdit is true once the form holds an existing user. saveUser then keeps that user's id
    // instead of making a new UUID, and deleteUser does nothing unless it is true.
    var isEdit by remember { mutableStateOf(false) }
    // urutKey is matched as "userId" or "level"; any other value, including the default, sorts by
    // userName.
    var urutKey by remember { mutableStateOf("userName") }
    var urutNaik by remember { mutableStateOf(true) }
    // idUserForm is passed to userUntukKode when a code is entered, and enterKodeUser clears it
    // when no user matches.
    var idUserForm by remember { mutableStateOf<String?>(null) }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    var showListDialog by remember { mutableStateOf(false) }
    var showHakAksesSheet by remember { mutableStateOf(false) }
    // The sheet state is created with skipPartiallyExpanded set to true, so the list sheet opens
    // fully expanded.
    val sheetState = rememberModalBottomSheetState(true)
    // saveUser and deleteUser set isProcessing to true while the repository works and set it back
    // to false in their finally blocks.
    var isProcessing by remember { mutableStateOf(false) } // Saklar Loading
    // Focus on the User ID field is requested after the first frame, and again after a save or
    // delete when a hardware keyboard is present.
    val focusUserID = remember { FocusRequester() }
    val focusUserName = remember { FocusRequester() }
    val focusPassword = remember { FocusRequester() }


    // --- LOAD DATA ---
    val loadData: suspend () -> Unit = remember(userRepo, hakAksesRepo) {
        // Users are fetched before access levels. If the second call throws, listUsers already
        // holds the new list while listHakAkses keeps its old value, and a Danger toast shows the
        // exception message.
        suspend {
            try {
                listUsers = userRepo.getActiveUsers()
                listHakAkses = hakAksesRepo.getAllHakAkses()
            } catch (e: Exception) {
                println("Error loading Users: ${e.message}")
                toastLevel = ToastLevel.Danger
                showToast(scope, snackbarHostState, "Error Load: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // --- LOGIC FILTER & SORT ---
    LaunchedEffect(searchText, listUsers, urutKey, urutNaik) {
        // The search matches the text case-insensitively anywhere in userId or userName. For
        // example, "adm" keeps a user with userName "Admin", while a blank or whitespace-only
        // search keeps the whole list.
        val hasilCari = if (searchText.isBlank()) {
            listUsers
        } else {
            listUsers.filter {
                it.userId.contains(searchText, ignoreCase = true) ||
                        it.userName.contains(searchText, ignoreCase = true)
            }
        }
        // Sorting is stable and ascending by the chosen field. "level" uses sortedBy on a nullable
        // value, so users with a null level come first.
        val hasilUrut = when (urutKey) {
            "userId" -> hasilCari.sortedBy { it.userId }
            "level" -> hasilCari.sortedBy { it.level }
            else -> hasilCari.sortedBy { it.userName }
        }
        // Descending order is just the reversed ascending list. For example, names A, B and C
        // become C, B and A when urutNaik is false.
        filteredUsers = if (urutNaik) hasilUrut else hasilUrut.reversed()
    }

    // LOGIKA SIMPAN DATA
    val saveUser: suspend () -> Unit = remember(sessionManager, userRepo, scope, loadData) {
        // The simpan label lets each check return early from the suspend lambda. The finally block
        // still runs on those early returns, although isProcessing is only set after the checks.
        suspend { run simpan@{
                try {
                    // 1. AMBIL ID AUDITOR (Wajib)
                    val currentUserId = sessionManager.getUserId()
                    // A null or empty session user id stops the save before the form is validated.
                    // Each showSnackbar call here suspends until that snackbar is dismissed.
                    if (currentUserId.isNullOrEmpty()) {
                        toastLevel = ToastLevel.Warning
                        val pesan = "Sesi tidak valid"
                        snackbarHostState.showSnackbar(pesan)
                        return@simpan
                    }

                    // 2. VALIDASI INPUT (TETAP GUNAKAN TOAST)
                    if (userItem.userId.isBlank()) {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("User id tidak boleh kosong")
                        return@simpan
                    }
                    if (userItem.userName.isBlank()) {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Username tidak boleh kosong")
                        return@simpan
                    }
                    // level can be null on UsersModel, so both null and blank values are rejected
                    // with the same message.
                    if (userItem.level.isNullOrBlank()) {
                        toastLevel = ToastLevel.Warning
                        snackbarHostState.showSnackbar("Pilih Level Akses")
                        return@simpan
                    }

                    // 3. PROSES SIMPAN (UPSERT)
                    isProcessing = true // Saklar ON (Kandang Macan Terkunci)

                    // Logic ID: Kalau Edit pakai ID lama, Kalau Baru pakai UUID
                    val finalId = if (isEdit) {
                        // In edit mode the stored id is reused, so saveUser writes over the
                        // existing user record.
                        userItem.id
                    } else {
                        // In create mode the user gets a random UUID, so entering the same User ID
                        // twice produces two records with different ids.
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
                    // The success snackbar runs in its own coroutine, so the form reset and reload
                    // below do not wait for the snackbar to be dismissed.
                    scope.launch {
                        showSaveUserSnackbar(snackbarHostState, isEdit)
                    }

                    // The form is cleared before the reload, so the next input starts as a new
                    // user.
                    isEdit = false
                    idUserForm = null
                    userItem = UsersModel("", "", "", "")
                    // loadData handles its own errors, so a failed reload shows a Danger toast
                    // instead of reaching the catch block below.
                    loadData()

                    // 6. KEMBALIKAN FOKUS
                    if (AppViewportState.isHardwareKeyboardAvailable()) {
                        // Focus goes back to the User ID field only when a hardware keyboard is
                        // present, so no on-screen keyboard is raised after a save.
                        focusUserID.requestFocus()
                    }

                    // SELESAI
                    scope.launch {
                        // saveUserCompleted is launched separately and is not awaited, so saveUser
                        // can finish before it does.
                        saveUserCompleted()
                    }

                } catch (e: Exception) {
                    // Any repository failure appears here with the exception message. The form
                    // keeps its values, so the user can retry.
                    toastLevel = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Error Save: ${e.message}")
                } finally {
                    // 4. WAJIB: Saklar OFF (Bagaimanapun hasilnya, sukses atau gagal, loading harus mati)
                    isProcessing = false
                }
            } }
        }
    // 5. LOGIC HAPUS DATA (tidak bisa menghapus semua, minimal harus 1 data )
    val deleteUser: suspend () -> Unit = remember(scope, userRepo, loadData) {
        // Calling this with isEdit false does nothing, with no message.
        suspend {
            if (isEdit) {
                // 1. CEK SYARAT SISA DATA (Guard Clause / Penjaga Gerbang)
                if (listUsers.size > 1) {

                    // 2. PROSES HAPUS
                    try {
                        isProcessing = true

                        // Only the id of the current form user is passed to the repository; the
                        // rest of the form is not used.
                        userRepo.deleteUser(userItem.id)
                        // SUKSES TOTAL
                        toastLevel = ToastLevel.Success

                        // DATABASE BERHASIL, BARU UI RESPON
                        scope.launch {
                            deleteUserSuccessNotice(snackbarHostState)
                        }
                        // The form returns to create mode, and the lists are reloaded so the
                        // deleted user drops out of listUsers and then out of filteredUsers.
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
                            // On failure the form is not reset, so the same user stays selected
                            // and can be deleted again.
                            deleteUserFailureNotice(snackbarHostState, e)
                        }
                    } finally {
                        isProcessing = false
                    }

                } else {
                    // 3. ATURAN MAIN (Data terakhir)
                    toastLevel = ToastLevel.Warning
                    // This notice is launched without setting isProcessing, because no repository
                    // call is made in this branch.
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
        // The code is trimmed before lookup, so " u01 " looks up "u01". A match is loaded into the
        // form through terapkanUserKeForm.
        suspend {
            val kodeBersih = userItem.userId.trim()
            val dataDitemukan = try {
                userUntukKode(
                    modelSources = listOf(listUsers),
                    kodeBersih = kodeBersih,
                    idUserForm = idUserForm
                )
            } catch (e: Exception) {
                // A lookup error is printed and treated the same as no match.
                println("Error mencari User: ${e.message}")
                null
            }
            if (dataDitemukan != null) {
                terapkanUserKeForm(dataDitemukan)
            } else if (kodeMasterBisaDicek(kodeBersih)) {
                // idUserForm is cleared only when kodeMasterBisaDicek accepts the code; otherwise
                // the form state is left as it is.
                idUserForm = null
            }
        }
    }

    // This runs once per entry into the composition. withFrameNanos waits for one frame, so the
    // User ID field is laid out before focus is requested.
    LaunchedEffect(Unit) {
        loadData()
        if (isDesktop) {
            userController.loadData()
        }
        withFrameNanos { }
        // Automatic focus is used only on the non-desktop form, and only when a hardware keyboard
        // is present.
        if (!isDesktop && AppViewportState.isHardwareKeyboardAvailable()) {
            focusUserID.requestFocus()
        }
    }
    // This effect reloads the controller whenever isDesktop becomes true, for example after the
    // viewport widens. On a first composition that is already desktop, this effect and the one
    // above both call userController.loadData.
    LaunchedEffect(isDesktop) {
        if (isDesktop) {
            userController.loadData()
        }
    }

    // Muat ulang data saat ada isyarat refresh.
    LaunchedEffectIsyarat {
        // Each refresh signal reloads the screen's own lists, and on desktop also reloads the
        // controller, so both views stay in step.
        loadData()
        if (isDesktop) {
            userController.loadData()
        }
    }

    // --- DIALOG DAFTAR USER (DENGAN PENCARIAN) ---
    if (showListDialog) {
        // The dismiss lambda is remembered, so the sheet gets the same instance on every
        // recomposition.
        val onDismiss = remember { { showListDialog = false } }
        CommonResponsiveSheet(
            isVisible = true,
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
    // The access-level sheet gets its own sheet state, created only while the sheet is shown, so
    // it does not share expansion state with the user list sheet.
    if (showHakAksesSheet) {
        val hakAksesSheetState = rememberModalBottomSheetState(true)
        // onHakAksesSheetDismiss receives the reload functions, so it can refresh the data after
        // the access-level sheet closes.
        val onHakAksesDismiss = remember(scope, loadData, isDesktop, userController) {
            { onHakAksesSheetDismiss(scope, { showHakAksesSheet }, { showHakAksesSheet = false }, loadData, isDesktop, userController) }
        }
        CommonResponsiveSheet(
            isVisible = true,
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
                    // Returning true consumes the key event, so Escape or Back is not passed on to
                    // other components after onBack runs.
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

        // The desktop branch does not use the local form state; UserWorkspaceView works only
        // through userController.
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
                // Only the desktop branch hosts the snackbar here, at the bottom centre. On the
                // mobile branch, snackbarHostState is passed to ContentBody instead, so the same
                // toasts appear there.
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
 * This maps a grid column key to the cell value. A null level shows as an empty string, and any
 * key not listed in kolomUser also gives an empty cell.
 */
private fun nilaiUser(item: UsersModel, key: String): DataGridNilai = when (key) {
    "userId"   -> DataGridNilai(item.userId)
    "userName" -> DataGridNilai(item.userName)
    "level"    -> DataGridNilai(item.level ?: "")
    else       -> DataGridNilai("")
}

