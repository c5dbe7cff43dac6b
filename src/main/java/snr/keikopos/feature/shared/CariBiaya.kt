/*
 * Shows a searchable picker of chart-of-accounts entries and reports the chosen one through
 * onItemClick. Text typed into the field goes into searchInput and is debounced into searchTerm.
 * Each change of searchTerm restarts loadData, which reads groups, headers and accounts from the
 * repository and writes listData, selectedIndex and loadError. The list renders from that state.
 * Arrow keys move selectedIndex, which also scrolls the list, and Enter or the IME search action
 * either commits the typed text, highlights the first row or picks the highlighted row.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.KeikoIcons
import snr.keikopos.global.LocalCompactListItem
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.BiayaModel

/**
 * onItemClick receives the chosen row from a list tap, from Enter or from the search action.
 * onClose is passed to the header and is also called on Escape or Back.
 */
@Composable
fun CariBiaya(onClose: () -> Unit = {}, onItemClick: (BiayaModel) -> Unit) {
    val ServiceContainer = LocalRepositorySwitcher.current
    // The repository comes from a composition local, so loadData is rebuilt when a different
    // repository is provided.
    val COARepo = ServiceContainer.coARepository
    // Requested once on first composition so the search field has focus when the picker opens.
    val focusRequester = remember { FocusRequester() }

    // --- STATE ---
    var searchInput by remember { mutableStateOf(TextFieldValue("")) }
    // Only this value drives loading. It can lag behind searchInput until the debounce fires or
    // Enter or Search copies the text over.
    var searchTerm by remember { mutableStateOf("") } // Text yang sedang difilter
    var listData by remember { mutableStateOf<List<BiayaModel>>(emptyList()) }
    var isRefreshing by remember { mutableStateOf(false) }
    // When non-null, this message is shown instead of the list.
    var loadError by remember { mutableStateOf<String?>(null) }

    // State Highlight untuk Klik & Navigasi
    var selectedIndex by remember { mutableIntStateOf(-1) }

    // Shared by the LazyColumn and the scroll effect below, so keyboard highlighting keeps the row
    // in view.
    val listState = rememberLazyListState()

    // 1. Auto Focus Awal
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // 2. Debounce Logic
    LaunchedEffect(Unit) {
        // snapshotFlow emits only when the text itself changes, so selection-only updates do not
        // reach searchTerm. Typing "kas" within 300 ms yields a single emission of "kas".
        snapshotFlow { searchInput.text }
            .debounce(300) // Tunggu 300ms setelah user berhenti mengetik
            .collectLatest { query ->
                searchTerm = query
            }
    }

    // Suspend function loadData menggunakan repository
    val loadData: suspend () -> Unit = remember(COARepo) {
        // The lambda reads searchTerm from state each time it runs, so it always filters by the
        // current term even though it is only rebuilt when COARepo changes.
        return@remember {
            isRefreshing = true
            try {
                // Mengambil data langsung dari repository
                val allGroups = COARepo.getAllGroups().first()
                // Each repository flow is read once with first(). Only groups with categoryId
                // equal to 5 are kept, and their ids go into a set for the membership check on
                // headers.
                val biayaGroupIds = allGroups.filter { it.categoryId == 5 }.map { it.id }.toSet()

                val allHeaders = COARepo.getAllHeaders().first()
                val biayaHeaderIds =
                    allHeaders.filter { it.groupId in biayaGroupIds }.map { it.id }.toSet()

                val allAkun = COARepo.getAllAkun().first()
                // Only accounts whose header passed the group filter remain. Both id and kode are
                // filled from kodeAkun.
                val allBiaya = allAkun.filter { it.headerId in biayaHeaderIds }
                    .map { BiayaModel(id = it.kodeAkun, kode = it.kodeAkun, nama = it.nama) }

                // Filter pencarian (Case Insensitive)
                val result = if (searchTerm.isBlank()) allBiaya else allBiaya.filter {
                    // A null nama never matches because of the == true check. With the term "atk",
                    // a row named "Biaya ATK" matches on its name even if its code does not
                    // contain the term.
                    it.kode.contains(searchTerm, ignoreCase = true) ||
                            (it.nama?.contains(searchTerm, ignoreCase = true) == true)
                }

                // After a successful load the first row is highlighted only for a non-empty term.
                // The unfiltered list starts with no highlight (-1).
                listData = result
                loadError = null
                // Auto-highlight item pertama jika ada pencarian aktif
                selectedIndex = if (searchTerm.isNotEmpty() && listData.isNotEmpty()) 0 else -1
            } catch (e: Exception) {
                // Cancellation is rethrown so a load cancelled by a newer searchTerm stops instead
                // of being shown as a load error.
                if (e is CancellationException) throw e
                // On failure the list and highlight are cleared and a message is shown in place
                // of the list; the error also goes to standard output.
                listData = emptyList()
                selectedIndex = -1
                loadError = "Gagal memuat data biaya"
                println("Error loading biaya: ${e.message}")
            } finally {
                // A cancelled run leaves the flag alone, because the run that replaces it sets
                // isRefreshing itself.
                if (currentCoroutineContext().isActive) isRefreshing = false
            }
        }
    }
    // 2. Launcher: Memanggil loadData otomatis saat searchTerm berubah
    LaunchedEffect(searchTerm) {
        // Also runs on first composition with an empty term, so the full list loads at once.
        // Setting the same term again does not restart this effect.
        loadData()
    }

    LaunchedEffect(selectedIndex) {
        // The bounds check guards against an index that no longer fits after listData was
        // replaced.
        if (selectedIndex >= 0 && selectedIndex < listData.size) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(CommonUiDimens.spacingSm)) {
        LocalHeaderSection("Cari Jenis Biaya", "Pilih jenis biaya operasional", onClose)

        OutlinedTextField(
            value = searchInput,
            onValueChange = { new ->
                searchInput = new
                if (new.text.isEmpty()) {
                    // Emptying the field resets the term at once instead of waiting for the
                    // debounce.
                    searchTerm = ""
                    selectedIndex = -1
                }
            },
            modifier = Modifier.fillMaxWidth()
                .focusRequester(focusRequester)
                .onFocusChanged { if (it.isFocused) searchInput = searchInput.copy(selection = TextRange(0, searchInput.text.length)) }
                .onPreviewKeyEvent {
                    // Only key-down events are handled. Returning false lets the text field
                    // process the key normally.
                    if (it.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when {
                        it.key == Key.DirectionDown -> {
                            if (listData.isNotEmpty()) {
                                // Clamped to the last row. From -1 the first press highlights row
                                // 0, and with 3 rows an index of 2 stays at 2.
                                selectedIndex = (selectedIndex + 1).coerceAtMost(listData.size - 1)
                                true
                            } else false
                        }
                        it.key == Key.DirectionUp -> {
                            if (listData.isNotEmpty()) {
                                // Clamped at 0, so Up from -1 also lands on the first row.
                                selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                                true
                            } else false
                        }
                        // The first branch picks a valid highlighted row.
                        it.key == Key.Enter || it.key == Key.NumPadEnter -> {
                            if (selectedIndex >= 0 && selectedIndex < listData.size) {
                                onItemClick(listData[selectedIndex])
                                true
                            } else if (listData.isNotEmpty() && searchInput.text == searchTerm) {
                                selectedIndex = 0; true
                            } else {
                                // Otherwise the text is committed as the term immediately,
                                // skipping the debounce.
                                searchTerm = searchInput.text; true
                            }
                        }
                        // The event is consumed so Back or Escape does nothing beyond closing the
                        // picker.
                        it.key == Key.Escape || it.key == Key.Back -> { onClose(); true }
                        else -> false
                    }
                },
            shape = RoundedCornerShape(CommonUiDimens.cornerSm),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.6f)
            ),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(
                onSearch = {
                    if (searchInput.text != searchTerm) {
                        // Prioritas utama: Jika user mengetik, search dulu
                        searchTerm = searchInput.text
                    } else if (listData.isNotEmpty() && selectedIndex == -1) {
                        // Jika hasil search sudah sama tapi belum ada yang dipilih (nyala), pilih index 0
                        selectedIndex = 0
                    } else if (selectedIndex in listData.indices) {
                        // Jika sudah ada yang nyala, eksekusi klik
                        onItemClick(listData[selectedIndex])
                    }
                }
            ),
            label = { Text("Cari Biaya (kode/nama)...") },
            placeholder = { Text("Ketik nama biaya...") },
            leadingIcon = { Icon(KeikoIcons.Search, null, tint = MaterialTheme.colorScheme.onSurfaceVariant) },
            trailingIcon = {
                if (searchInput.text.isNotEmpty()) {
                    // The button resets the text, the term and the highlight together, so the full
                    // list reloads with nothing selected.
                    IconButton(onClick = {
                        searchInput = TextFieldValue("")
                        searchTerm = ""
                        selectedIndex = -1
                    }) { Icon(KeikoIcons.Close, null) }
                }
            },
            maxLines = 1,
        )

        // Separates the search field from the results area below it.
        Spacer(Modifier.height(CommonUiDimens.spacingMd))

        // The weight makes this box take the height left below the header and the field.
        Box(modifier = Modifier.weight(1f)) {
            // The spinner takes precedence over the error message, and the error message takes
            // precedence over the list.
            if (isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else if (loadError != null) {
                Text(loadError.orEmpty(), modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(bottom = 8.dp),
                    state = listState
                ) {
                    // A tap calls onItemClick directly without changing selectedIndex. The
                    // highlight only follows the keyboard and load results.
                    itemsIndexed(listData) { index, item ->
                        LocalCompactListItem(
                            kode = item.kode,
                            title = item.nama,
                            boxSize = 64.dp,
                            isSelected = index == selectedIndex,
                            onClick = { onItemClick(item) }
                        )
                    }
                }
            }
        }
    }
}
