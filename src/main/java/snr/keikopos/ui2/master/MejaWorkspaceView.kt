/*
 * Renders a stateless master screen for tables (MejaEntity) with a search toolbar, an adaptive
 * list of tables and a detail form inside a split pane, plus a toast host and a delete
 * confirmation dialog. The list, the selection, the form texts and the dialog flag all arrive as
 * parameters, and every edit goes back out through callbacks, so the caller must update `selected`
 * and the form fields when they change. The only local state is whether the detail pane is open,
 * along with two focus requesters that chain the form fields. Adding or clicking a row first calls
 * the caller's callback, then opens the pane, then moves focus.
 */
package snr.keikopos.ui2.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpButtonVariant
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * A null `selected` means the form is creating a new table, and a non-null one means it is editing
 * that entity. This choice drives the pane title, the read-only state of the number field, the
 * delete button and the dialog text.
 */
@Composable
fun MejaWorkspaceView(
    items: List<MejaEntity>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onAdd: () -> Unit,
    onSelect: (MejaEntity) -> Unit,
    onSave: () -> Unit,
    onReset: () -> Unit,
    onRequestDelete: () -> Unit,
    onConfirmDelete: () -> Unit,
    onDismissDelete: () -> Unit,
    selected: MejaEntity?,
    formNomor: String,
    onFormNomorChange: (String) -> Unit,
    formNama: String,
    onFormNamaChange: (String) -> Unit,
    formKapasitas: String,
    onFormKapasitasChange: (String) -> Unit,
    formLokasi: String,
    onFormLokasiChange: (String) -> Unit,
    showDeleteConfirm: Boolean,
    snackbarHostState: SnackbarHostState,
    toastLevel: ToastLevel,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    // Feeds `showDetail` of the split pane. Adding and row clicks set it to true, and only the
    // pane's back action sets it to false. It uses plain `remember`, so it resets to false
    // whenever this composable leaves composition.
    var showMobileForm by remember { mutableStateOf(false) }
    // Shared between the toolbar, the row click and the form, so that focus can move to the field
    // that makes sense for each action.
    val focusNomor = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }

    // BoxWithConstraints supplies `maxWidth` for the layout choice below. In glass style no canvas
    // background is drawn, so whatever lies behind the screen shows through.
    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
            .then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas)),
    ) {
        // For example, 1024.dp gives the wide toolbar with the count pill, and 600.dp gives the
        // compact toolbar.
        val isDesktop = maxWidth >= 900.dp

        Column(modifier = Modifier.fillMaxSize()) {
            if (isDesktop) {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Clearing the search sends an empty string through the same change callback,
                    // so the caller handles typing and clearing in one place.
                    ErpSearchField(
                        query = searchText,
                        onQueryChange = onSearchTextChange,
                        placeholder = "Cari nomor atau nama meja...",
                        modifier = Modifier.weight(1f),
                        onClear = { onSearchTextChange("") },
                    )
                    // Counts the `items` list exactly as it was passed in, so it reflects whatever
                    // filtering the caller has already applied.
                    ErpStatusPill("${items.size} Meja", tone = ErpPillTone.INFO)
                    // `onAdd` runs first so the caller can clear the selection and the form. The
                    // pane then opens and focus moves to the number field, which is editable only
                    // when `selected` is null.
                    ErpButton(
                        "Meja Baru",
                        onClick = { onAdd(); showMobileForm = true; focusNomor.requestFocus() },
                        leadingIcon = Icons.Default.Add,
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(if (isGlass) glass.glassPanelBg else colors.bgSurface)
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    ErpSearchField(
                        query = searchText,
                        onQueryChange = onSearchTextChange,
                        placeholder = "Cari meja...",
                        modifier = Modifier.weight(1f),
                        onClear = { onSearchTextChange("") },
                    )
                    // The compact variant opens the pane in the same way but does not request
                    // focus.
                    ErpButton(
                        "Baru",
                        onClick = { onAdd(); showMobileForm = true },
                        leadingIcon = Icons.Default.Add,
                    )
                }
            }

            // In the title, for a selected table with nomor "05" the detail header reads
            // "Inspector: Meja 05".
            ErpAdaptiveSplitPane(
                showDetail = showMobileForm,
                onBack = { showMobileForm = false },
                detailTitle = if (selected == null) "Inspector: Meja Baru" else "Inspector: Meja ${selected.nomor}",
                modifier = Modifier.weight(1f),
                list = {
                    val columns = remember<List<ErpGridColumn<MejaEntity>>> {
                        listOf(
                            ErpGridColumn("nomor", "NOMOR", weightRatio = 0.8f) { it.nomor },
                            ErpGridColumn("nama", "NAMA", weightRatio = 1.5f) { if(it.nama.isBlank()) "-" else it.nama },
                            ErpGridColumn("kapasitas", "KURSI", weightRatio = 0.7f, isNumeric = true, alignEnd = true) { it.kapasitas.toString() },
                            ErpGridColumn("lokasi", "LOKASI", weightRatio = 1.0f) { it.lokasi },
                            ErpGridColumn("status", "STATUS", weightRatio = 0.9f) { it.status }
                        )
                    }
                    
                    ErpAdaptiveDataCollection(
                        items = items,
                        key = { it.id },
                        columns = columns,
                        selectedKey = selected?.id,
                        onRowClick = { onSelect(it); showMobileForm = true; focusNama.requestFocus() },
                        modifier = Modifier.fillMaxSize(),
                        emptyMessage = "Belum ada meja",
                        cardTitle = { if (it.nama.isBlank()) "Meja ${it.nomor}" else it.nama },
                        cardSubtitle = { "${it.lokasi} · ${it.kapasitas} kursi" },
                        cardStatus = { it.status },
                        cardMeta = { "No. ${it.nomor}" }
                    )
                },
                detail = {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        WinUiCard(title = "IDENTITAS MEJA") {
                            // The number can only be typed for a new table. Pressing the keyboard
                            // action moves focus on to the name field.
                            WinUiTextBox(
                                value = formNomor, onValueChange = onFormNomorChange,
                                label = "Nomor Meja", placeholder = "Contoh: 01",
                                modifier = Modifier.fillMaxWidth(),
                                readOnly = selected != null,
                                focusRequester = focusNomor,
                                onImeAction = { focusNama.requestFocus() },
                            )
                            Spacer(Modifier.height(8.dp))
                            // Pressing the keyboard action on the name field saves directly, so a
                            // quick entry needs only the number and the name.
                            WinUiTextBox(
                                value = formNama, onValueChange = onFormNamaChange,
                                label = "Nama (opsional)", placeholder = "Contoh: Meja dekat jendela",
                                modifier = Modifier.fillMaxWidth(),
                                focusRequester = focusNama,
                                onImeAction = onSave,
                            )
                        }
                        WinUiCard(title = "KAPASITAS & LOKASI") {
                            // Typing "4a2" sends "42", and pasting "-3" sends "3". An empty string
                            // passes through unchanged, so converting it to a number is left to
                            // the caller.
                            WinUiTextBox(
                                value = formKapasitas,
                                // Keep only digits
                                onValueChange = { onFormKapasitasChange(it.filter { c -> c.isDigit() }) },
                                label = "Kapasitas kursi", placeholder = "4",
                                modifier = Modifier.fillMaxWidth(),
                            )
                            Spacer(Modifier.height(8.dp))
                            // Free text. The placeholder only suggests a value, and nothing here
                            // restricts what can be entered.
                            WinUiTextBox(
                                value = formLokasi, onValueChange = onFormLokasiChange,
                                label = "Lokasi", placeholder = "INDOOR",
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                },
                actions = {
                    if (selected != null) {
                        // Shown only while a table is selected. It only asks for deletion; the
                        // dialog appears once the caller sets `showDeleteConfirm`.
                        WinUiButton("Hapus", onClick = onRequestDelete)
                    }
                    WinUiButton("Reset", onClick = onReset)
                    WinUiButton("Simpan", onClick = onSave, isPrimary = true, primaryShortcut = "Enter")
                },
            )
        }

        // Overlaid at the bottom of the Box, above the column. Every snackbar is drawn with the
        // current `toastLevel`, so the caller should set the level before it shows a message.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
        ) { data -> CustomToastSnackbar(data, toastLevel) }

        // When `selected` is null, the number in the message is replaced by an empty string.
        // Confirm and dismiss are passed straight to the caller, and the caller must clear
        // `showDeleteConfirm` to hide the dialog.
        if (showDeleteConfirm) {
            CustomDialog(
                title = "Hapus Meja?",
                message = "Meja ${selected?.nomor ?: ""} akan dihapus.",
                confirmText = "HAPUS",
                onConfirm = onConfirmDelete,
                onDismiss = onDismissDelete,
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION,
            )
        }
    }
}
