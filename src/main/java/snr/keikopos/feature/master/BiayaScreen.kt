/*
 * Shows and edits the biaya master list, which is read from the chart-of-accounts repository
 * rather than kept on its own: groups with categoryId 5 select the headers, and the non-deleted
 * accounts under those headers become BiayaModel rows. When the desktop layout flag is on, the
 * body is handed to BiayaWorkspaceView, driven by a BiayaController. Otherwise the composable
 * draws its own form, a filtered and sorted list, and a delete confirmation. Form, list, search
 * and sort live in remembered state, and the suspend actions for load, save, delete and code
 * lookup run on one coroutine scope. Save and delete reset the form, reload the list and recompute
 * the suggested code suffix, and every outcome goes to one snackbar coloured by toastLevel.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.feature.master.controller.BiayaController
import snr.keikopos.feature.master.ui2.BiayaWorkspaceView
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.RefreshSignal
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.util.BackHandler
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomIconButton
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarData
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.toProperCase
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Edit
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.ui.text.input.KeyboardType
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType

/**
 * onBack is called from the top bar, the platform back handler and the Escape/Back key handler,
 * and it is also passed to the desktop workspace view, so leaving the screen never saves the form.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BiayaScreen(onBack: () -> Unit) {
    // One scope serves every snackbar and suspend action. It is tied to this composable, so work
    // launched on it is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val isWideScreen by AppViewportState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Shared by every snackbar on the screen: each caller sets it around the time it queues a
    // message, and the Snackbar reads it when drawn, so the colour follows the most recent
    // setting.
    var toastLevel by remember { mutableStateOf<ToastLevel>(ToastLevel.Info) }
    val sessionManager = LocalSessionManager.current
    val repositorySwitcher = LocalRepositorySwitcher.current
    // Decides between the delegated desktop workspace and the local form, and whether the
    // controller loads its data.
    val gayaDesktop = CommonUiDimens.isDesktopLayoutActive

    // Recreated only when the repository switcher or session manager changes. Its message callback
    // stores the level passed as the second argument and shows the text on this screen's snackbar
    // host, so controller messages use the same host as the local form.
    val controller = remember(repositorySwitcher, sessionManager) {
        BiayaController(repositorySwitcher, sessionManager, scope) {  msg, ToastLevel ->
            toastLevel = ToastLevel
            scope.launch { snackbarHostState.showSnackbar(msg) }
        }
    }

    // Runs on first composition and again whenever the layout flag changes; the controller only
    // loads while the desktop layout is active.
    LaunchedEffect(gayaDesktop) {
        if (gayaDesktop) controller.muatData()
    }

    BackHandler { onBack() }

    // Read from the switcher on each composition; save and delete use it as a remember key, so
    // switching repositories builds new actions bound to the new one.
    val biayaRepo = repositorySwitcher.biayaRepository
    
    // Unfiltered rows from the last successful load. filteredBiaya is derived from it by the
    // effect below, and both visible lists show filteredBiaya.
    var listBiaya      by remember { mutableStateOf<List<BiayaModel>>(emptyList()) }
    var filteredBiaya  by remember { mutableStateOf<List<BiayaModel>>(emptyList()) }
    var searchText     by remember { mutableStateOf("") }
    // Current form content; an empty model means a new entry. For rows built by loadData, id and
    // kode both hold the account code.
    var biayaItem      by remember { mutableStateOf(BiayaModel("", "")) }
    // True once a row has been loaded into the form. It makes the save button read Perbarui, is
    // passed to saveBiaya as the edit flag, and enables Hapus.
    var isEdit         by remember { mutableStateOf(false) }
    var urutKey        by remember { mutableStateOf("kode") } //kode,nama
    var urutNaik       by remember { mutableStateOf(true) }
    // Id of the row in the form. It highlights that row in the wide list and is passed to the code
    // lookup; it is null while a new entry is typed.
    var idBiayaForm    by remember { mutableStateOf<String?>(null) }

    var showListDialog   by remember { mutableStateOf(false) }

    
    // Set only by the Hapus button and cleared by either dialog button or by dismissing, so
    // deletion always passes through the confirmation.
    var showDeleteConfirm by remember { mutableStateOf(false) }
    val focusKode        = remember { FocusRequester() }
    val focusNama        = remember { FocusRequester() }

   
    // --- Data CoA ---
    var allAkun        by remember { mutableStateOf<List<AkunEntity>>(emptyList()) }
    // Headers whose group has categoryId 5, sorted by id. The order matters because
    // terapkanBiayaKeForm takes the first header whose code is a prefix of the row's code.
    var biayaHeaders   by remember { mutableStateOf<List<AkunHeaderEntity>>(emptyList()) }
    // Chosen header chip. It is kept after save and delete so the suffix hint can be recomputed
    // for the same header.
    var selectedHeader by remember { mutableStateOf<AkunHeaderEntity?>(null) }
    // Used only as a placeholder hint in the code field; it is never copied into biayaItem.kode.
    var kodeSuffix     by remember { mutableStateOf("") }

    // Next free numeric suffix among the accounts under the given header
    fun computeNextSuffix(headerId: Int): String {
        // Takes the trailing run of digits from each account code under the header and skips codes
        // that end in a non-digit. For example, BY-01 and BY-03 give 1 and 3, so the result is
        // "4". With no numeric codes the result is "1", and leading zeros are dropped, so 07
        // yields "8". Deleted accounts count too, because allAkun is unfiltered.
        val nomorTerpakai = allAkun
            .filter { it.headerId == headerId }
            .mapNotNull { it.kodeAkun.takeLastWhile { c -> c.isDigit() }.toIntOrNull() }
        return ((nomorTerpakai.maxOrNull() ?: 0) + 1).toString()
    }

    // Reads only the first emission of each repository flow, so each call takes a one-shot
    // snapshot and later database changes show up only on the next call. The lambda reads and
    // writes the remembered state objects, so it sees current values even though it is remembered
    // once per switcher.
    val loadData: suspend () -> Unit = remember(repositorySwitcher) {
        suspend {
            try {
                val repo = repositorySwitcher.coARepository
                val allGroups = repo.getAllGroups().first()
                // Narrowing happens in stages through id sets: group ids with categoryId 5, then
                // the header ids under those groups, then the accounts under those headers.
                val biayaGroupIds = allGroups.filter { it.categoryId == 5 }.map { it.id }.toSet()
                val allHeaders = repo.getAllHeaders().first()
                biayaHeaders = allHeaders.filter { it.groupId in biayaGroupIds }.sortedBy { it.id }
                val biayaHeaderIds = biayaHeaders.map { it.id }.toSet()
                // allAkun keeps every account, deleted or not and of any category, for suffix
                // computation; only listBiaya is limited to live accounts under the biaya headers.
                allAkun = repo.getAllAkun().first()
                listBiaya = allAkun
                    .filter { it.headerId in biayaHeaderIds && it.isDeleted == 0 }
                    .map { BiayaModel(id = it.kodeAkun, kode = it.kodeAkun, nama = it.nama, rowVersion = it.rowVersion) }
            } catch (e: Exception) {
                // A failure anywhere in the chain keeps the earlier state. If it fails after the
                // header step, biayaHeaders is already updated while allAkun and listBiaya are
                // not.
                println("Error loading Biaya: ${e.message}")
                scope.launch { snackbarHostState.showSnackbar("Gagal memuat data biaya: ${e.message}") }
                toastLevel = ToastLevel.Danger
            }
        }
    }
    // Rebuilds the displayed list when the search text, the source list or either sort setting
    // changes. For example, the search "sew" keeps rows whose kode or nama contains it in any
    // case, and blank text keeps every row.
    LaunchedEffect(searchText, listBiaya, urutKey, urutNaik) {
        val tersaring = if (searchText.isBlank()) listBiaya
            else listBiaya.filter {
                it.kode.contains(searchText, ignoreCase = true) ||
                (it.nama?.contains(searchText, ignoreCase = true) ?: false)
            }

        // Any urutKey other than "nama" sorts by kode. sortedBy puts null names first and compares
        // strings by plain character order, so upper case comes before lower case.
        val hasil = if (urutKey == "nama") tersaring.sortedBy { it.nama } else tersaring.sortedBy { it.kode }
        // Descending is the ascending result reversed, so null names move to the end.
        filteredBiaya = if (urutNaik) hasil else hasil.reversed()
    }

    // Checks the input, then saves through biayaRepo with isEdit as the edit flag, resets the form
    // and reloads. The saved kode is trimmed, while nama is stored as typed.
    val saveBiaya: suspend () -> Unit = remember(sessionManager, biayaRepo, repositorySwitcher, scope, loadData) {
        suspend {
            val kode = biayaItem.kode.trim()
            // A nama of only spaces is rejected, just like an empty or null one.
            if (kode.isBlank() || biayaItem.nama.isNullOrBlank()) {
                toastLevel = ToastLevel.Danger
                scope.launch { snackbarHostState.showSnackbar("Kode dan nama biaya wajib diisi") }
            } else {
                try {
                    biayaRepo.saveBiaya(biayaItem.copy(kode = kode), isEdit)
                    toastLevel = ToastLevel.Success
                    scope.launch { snackbarHostState.showSnackbar("Biaya berhasil disimpan") }
                    // The form returns to new-entry mode. selectedHeader is kept so the suffix
                    // hint can be refreshed from the reloaded accounts.
                    isEdit = false
                    idBiayaForm = null
                    biayaItem = BiayaModel("", "")
                    loadData()
                    // Must come after loadData so a newly stored account is counted. For example,
                    // if BY-04 now appears under the selected header, the hint moves from 4 to 5.
                    selectedHeader?.let { kodeSuffix = computeNextSuffix(it.id) }
                    // Focus returns to the code field only when a hardware keyboard is reported.
                    if (AppViewportState.isHardwareKeyboardAvailable) focusKode.requestFocus()
                } catch (e: Exception) {
                    toastLevel = ToastLevel.Danger
                    scope.launch { snackbarHostState.showSnackbar("Gagal menyimpan biaya: ${e.message}") }
                }
            }
            // Gives the suspend lambda a Unit result whichever branch ran.
            Unit
        }
    }

    // Does nothing unless a row is loaded in the form. It removes the biaya by id, then tries to
    // remove the matching account by kode. Only AkunMasihDipakaiException from that second step is
    // absorbed; any other failure reaches the outer catch after deleteBiaya has already returned.
    val deleteBiaya: suspend () -> Unit = remember(biayaRepo, repositorySwitcher, scope, loadData) {
        suspend {
            if (isEdit) {
                try {
                    biayaRepo.deleteBiaya(biayaItem.id)
                    // An account still in use is kept; its message is shown instead
                    val akunDitahan = try {
                        repositorySwitcher.coARepository.deleteAkun(biayaItem.kode)
                        null
                    } catch (e: AkunMasihDipakaiException) {
                        e.message
                    }
                    // Success is reported in both cases, and the text says whether the account was
                    // kept.
                    toastLevel = ToastLevel.Success
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            if (akunDitahan == null) "Biaya berhasil dihapus"
                            else "Biaya dihapus, akun tetap disimpan: $akunDitahan"
                        )
                    }
                    isEdit = false
                    idBiayaForm = null
                    biayaItem = BiayaModel("", "")
                    loadData()
                    // Recomputed after the reload, so the removed account no longer counts toward
                    // the suffix.
                    selectedHeader?.let { kodeSuffix = computeNextSuffix(it.id) }
                    if (AppViewportState.isHardwareKeyboardAvailable) focusKode.requestFocus()
                    // Only delete sends RefreshSignal.kirim(); save does not. It runs in its own
                    // coroutine, so the action does not wait for it.
                    scope.launch { RefreshSignal.kirim() }
                } catch (e: Exception) {
                    toastLevel = ToastLevel.Danger
                    scope.launch { snackbarHostState.showSnackbar("Gagal menghapus biaya: ${e.message}") }
                }
            }
        }
    }

    // Loads a row in edit mode and works out its header and suffix from the code. For example,
    // with header codes 61 and 62, code 6203 selects 62 and gives suffix "03", keeping the leading
    // zero. A code that matches no header clears both. If several header codes are prefixes, the
    // one earliest in id order wins.
    val terapkanBiayaKeForm: (BiayaModel) -> Unit = remember {
        { bk: BiayaModel ->
            biayaItem = bk
            idBiayaForm = bk.id
            isEdit = true
            selectedHeader = biayaHeaders.firstOrNull { bk.kode.startsWith(it.kodeHeader) }
            kodeSuffix = selectedHeader?.let { bk.kode.removePrefix(it.kodeHeader) } ?: ""
        }
    }

    // Runs when Next is pressed in the code field. It looks up the trimmed code with
    // biayaUntukKode over the current list and the form's id, and loads any match into the form.
    // Lookup errors are printed and treated as no match. With no match, idBiayaForm is cleared
    // only when kodeMasterBisaDicek accepts the code, and isEdit is left unchanged.
    val enterKodeBiaya: suspend () -> Unit = remember {
        suspend {
            val kodeBersih = biayaItem.kode.trim()
            val hasil = try {
                biayaUntukKode(listOf(listBiaya), kodeBersih, idBiayaForm)
            } catch (e: Exception) {
                println("Error mencari Biaya: ${e.message}")
                null
            }
            if (hasil != null) {
                terapkanBiayaKeForm(hasil)
            } else if (kodeMasterBisaDicek(kodeBersih)) {
                idBiayaForm = null
            }
        }
    }

    // Initial load on first composition. It also runs in the desktop layout, where the local list
    // is loaded but not shown.
    LaunchedEffect(Unit) {
        loadData()
        // wait one frame so the field is attached before requesting focus
        withFrameNanos { }
        // Autofocus happens only in the local form and only with a hardware keyboard.
        if (!gayaDesktop && AppViewportState.isHardwareKeyboardAvailable) focusKode.requestFocus()
    }

    // Each time LaunchedEffectIsyarat runs this block, it reloads the local list and, in the
    // desktop layout, the controller's data.
    LaunchedEffectIsyarat {
        loadData()
        if (gayaDesktop) controller.muatData()
    }

    // skipPartiallyExpanded makes the sheet open straight to its full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
     // The sheet is opened only by the Daftar button, which appears only on narrow screens.
     if (showListDialog) {
        CommonResponsiveSheet(isVisible=true, onDismiss={ showListDialog = false }, sheetState = sheetState,
            isWideScreen = isWideScreen, heightFraction = 0.9f) {
            // Rows are drawn with forEach inside a scrolling Column, so every filtered row is
            // composed at once.
            Column(Modifier.fillMaxWidth().padding(16.dp).verticalScroll(rememberScrollState())) {

                Text("Daftar Biaya (${filteredBiaya.size})",

                    style = snr.keikopos.themes.KeikoTheme.typography.h2,

                    color = snr.keikopos.themes.KeikoTheme.myColors.textPrimary,

                    modifier = Modifier.padding(bottom = 8.dp))

                Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),

                    horizontalArrangement = Arrangement.spacedBy(8.dp),

                    verticalAlignment = Alignment.CenterVertically) {

                    // Shares searchText and the sort settings with the wide-screen list, so they
                    // carry over when the layout changes.
                    OutlinedTextField(value = searchText, onValueChange = { searchText = it },

                        modifier = Modifier.weight(1f),

                        placeholder = { Text("Cari kode atau nama biaya...") },

                        leadingIcon = { Icon(Icons.Default.Search, null) },

                        trailingIcon = { if (searchText.isNotEmpty()) IconButton(onClick = { searchText = "" }) { Icon(Icons.Default.Clear, null) } },

                        shape = CommonUiDimens.shapeInput, maxLines = 1)

                    // Flips only the direction; the filter effect reverses the sorted list.
                    IconButton(onClick = { urutNaik = !urutNaik }) {

                        Icon(if (urutNaik) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward, contentDescription = "urut")

                    }

                }

                Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),

                    horizontalArrangement = Arrangement.spacedBy(4.dp),

                    verticalAlignment = Alignment.CenterVertically) {

                    Text("Urut:", style = snr.keikopos.themes.KeikoTheme.typography.caption,

                        color = snr.keikopos.themes.KeikoTheme.myColors.textSecondary,

                        modifier = Modifier.width(36.dp))

                    FilterChip(selected = urutKey == "kode", onClick = { urutKey = "kode" },

                        label = { Text("Kode") })

                    FilterChip(selected = urutKey == "nama", onClick = { urutKey = "nama" },

                        label = { Text("Nama") })

                }

                HorizontalDivider(color = snr.keikopos.themes.KeikoTheme.myColors.border)

                // The empty-state text uses whether search text is present to tell "no data" from
                // "no match".
                if (filteredBiaya.isEmpty()) {

                    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {

                        Text(if (searchText.isBlank()) "Belum ada biaya" else "Biaya tidak ditemukan",

                            style = snr.keikopos.themes.KeikoTheme.typography.body,

                            color = snr.keikopos.themes.KeikoTheme.myColors.textSecondary)

                    }

                } else {

                    filteredBiaya.forEach { bk ->

                        Row(Modifier.fillMaxWidth()

                            .clickable {

                                // Picking a row loads it into the form for editing, then closes
                                // the sheet.
                                terapkanBiayaKeForm(bk)

                                showListDialog = false

                            }

                            .padding(vertical = 8.dp, horizontal = 4.dp),

                            verticalAlignment = Alignment.CenterVertically,

                            horizontalArrangement = Arrangement.spacedBy(8.dp)) {

                            Column(Modifier.weight(1f)) {

                                Text("${bk.kode} - ${bk.nama}",

                                    style = snr.keikopos.themes.KeikoTheme.typography.body,

                                    color = snr.keikopos.themes.KeikoTheme.myColors.textPrimary,

                                    maxLines = 1, )

                            }

                            
                        }

                    }

                }

            }

        }

    }

    // Escape or Back on key down leaves the screen and consumes the event. Key-up events and all
    // other keys pass through unhandled.
    Column(
        Modifier
            .fillMaxSize()
            .onKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    when (keyEvent.key) {
                        Key.Escape, Key.Back -> {
                            onBack()
                            true
                        }
                        else -> false
                    }
                } else false
            }
    ) {
        CommonTopAppBar("Data Biaya", "Data Biaya Operasional", onBack = onBack)

        // The desktop layout hands the body to BiayaWorkspaceView and the controller. The local
        // form state above stays in memory but is not displayed.
        if (gayaDesktop) {
            Box(Modifier.fillMaxSize()) {
                BiayaWorkspaceView(controller, Modifier.fillMaxSize(), onBack)
                // Colour comes from toastLevel: Success uses primary, Danger uses error, and any
                // other level uses inverseSurface.
                SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)) { data ->
                    Snackbar(
                        snackbarData = data,
                        containerColor = when (toastLevel) {
                            ToastLevel.Success -> MaterialTheme.colorScheme.primary
                            ToastLevel.Danger -> MaterialTheme.colorScheme.error
                            else -> MaterialTheme.colorScheme.inverseSurface
                        }
                    )
                }
            }
        } else {
            CommonSurfaceCard(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxSize()) {
                    Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        Column(
                            Modifier.weight(1f).verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Text("Header Biaya", style = snr.keikopos.themes.KeikoTheme.typography.caption,
                                color = snr.keikopos.themes.KeikoTheme.myColors.textSecondary)

                            // Picking a header chip selects it and refreshes the suffix hint
                            // without touching the typed code.
                            Row(Modifier.horizontalScroll(rememberScrollState()),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                biayaHeaders.forEach { header ->
                                    FilterChip(
                                        selected = selectedHeader?.id == header.id,
                                        onClick = {
                                            selectedHeader = header
                                            kodeSuffix = computeNextSuffix(header.id)
                                        },
                                        label = { Text("${header.kodeHeader} - ${header.nama}") }
                                    )
                                }
                            }

                            // The code is stored untrimmed while typing; trimming happens on
                            // lookup and save. On Next, the lookup is launched and focus moves to
                            // the name field at once, so a match can fill the name after focus has
                            // moved.
                            OutlinedTextField(
                                value = biayaItem.kode,
                                onValueChange = { biayaItem = biayaItem.copy(kode = it) },
                                modifier = Modifier.fillMaxWidth().focusRequester(focusKode),
                                label = { Text("Kode Biaya") },
                                placeholder = { if (kodeSuffix.isNotEmpty()) Text("Akhiran berikutnya: $kodeSuffix") },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                                keyboardActions = KeyboardActions(onNext = {
                                    scope.launch { enterKodeBiaya() }
                                    focusNama.requestFocus()
                                }),
                                shape = CommonUiDimens.shapeInput, maxLines = 1
                            )

                            // Done on the name field launches the same save as the button.
                            OutlinedTextField(
                                value = biayaItem.nama.orEmpty(),
                                onValueChange = { biayaItem = biayaItem.copy(nama = it) },
                                modifier = Modifier.fillMaxWidth().focusRequester(focusNama),
                                label = { Text("Nama Biaya") },
                                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                                keyboardActions = KeyboardActions(onDone = { scope.launch { saveBiaya() } }),
                                shape = CommonUiDimens.shapeInput, maxLines = 1
                            )

                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(onClick = { scope.launch { saveBiaya() } }) {
                                    Text(if (isEdit) "Perbarui" else "Simpan")
                                }
                                // Opens the confirmation dialog rather than deleting directly, and
                                // is enabled only in edit mode.
                                OutlinedButton(onClick = { showDeleteConfirm = true }, enabled = isEdit) {
                                    Text("Hapus")
                                }
                                // Narrow screens get a button for the list sheet; wide screens
                                // show the list beside the form instead.
                                if (!isWideScreen) {
                                    OutlinedButton(onClick = { showListDialog = true }) { Text("Daftar") }
                                }
                            }
                        }

                        // Wide layout: this column highlights the row whose id equals idBiayaForm.
                        // Tapping a row loads it into the form with no sheet involved.
                        if (isWideScreen) {
                            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                                Row(Modifier.fillMaxWidth().padding(bottom = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically) {
                                    // Unlike the sheet's search field, this one has no clear
                                    // button.
                                    OutlinedTextField(value = searchText, onValueChange = { searchText = it },
                                        modifier = Modifier.weight(1f),
                                        placeholder = { Text("Cari kode atau nama biaya...") },
                                        leadingIcon = { Icon(Icons.Default.Search, null) },
                                        shape = CommonUiDimens.shapeInput, maxLines = 1)
                                    FilterChip(selected = urutKey == "kode", onClick = { urutKey = "kode" },
                                        label = { Text("Kode") })
                                    FilterChip(selected = urutKey == "nama", onClick = { urutKey = "nama" },
                                        label = { Text("Nama") })
                                    IconButton(onClick = { urutNaik = !urutNaik }) {
                                        Icon(if (urutNaik) Icons.Default.ArrowUpward else Icons.Default.ArrowDownward, contentDescription = "urut")
                                    }
                                }
                                HorizontalDivider(color = snr.keikopos.themes.KeikoTheme.myColors.border)
                                filteredBiaya.forEach { bk ->
                                    val isSelected = idBiayaForm == bk.id
                                    Text("${bk.kode} - ${bk.nama}",
                                        style = snr.keikopos.themes.KeikoTheme.typography.body,
                                        color = snr.keikopos.themes.KeikoTheme.myColors.textPrimary,
                                        maxLines = 1,
                                        modifier = Modifier.fillMaxWidth()
                                            .background(if (isSelected) MaterialTheme.colorScheme.primaryContainer else Color.Transparent)
                                            .clickable { terapkanBiayaKeForm(bk) }
                                            .padding(vertical = 8.dp, horizontal = 4.dp))
                                }
                            }
                        }
                    }

                    // Same colour rule as the desktop host, driven by the same toastLevel state.
                    SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp)) { data ->
                        Snackbar(
                            snackbarData = data,
                            containerColor = when (toastLevel) {
                                ToastLevel.Success -> MaterialTheme.colorScheme.primary
                                ToastLevel.Danger -> MaterialTheme.colorScheme.error
                                else -> MaterialTheme.colorScheme.inverseSurface
                            }
                        )
                    }
                }

                // Confirming closes the dialog before launching deleteBiaya, which acts on
                // whichever row is in the form when it runs.
                if (showDeleteConfirm) {
                    AlertDialog(
                        onDismissRequest = { showDeleteConfirm = false },
                        title = { Text("Hapus Biaya") },
                        text = { Text("Hapus biaya ${biayaItem.kode}?") },
                        confirmButton = {
                            TextButton(onClick = {
                                showDeleteConfirm = false
                                scope.launch { deleteBiaya() }
                            }) { Text("Hapus") }
                        },
                        dismissButton = {
                            TextButton(onClick = { showDeleteConfirm = false }) { Text("Batal") }
                        }
                    )
                }
            }
        }
    }

}

