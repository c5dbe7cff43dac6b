/*
 * Renders a master-data screen for mechanics: a toolbar with search, a count pill and a "new"
 * button, then an adaptive split pane pairing a list or grid of records with an inspector form,
 * plus a delete confirmation dialog. The caller owns all data and form state (items, search text,
 * selection, the four form strings and the delete-confirm flag), and this view reports every user
 * action back through callbacks. The only local state is whether the detail pane is shown and two
 * focus requesters that chain the name field to the rate field and then to save. Choosing "new" or
 * clicking a row calls the caller's callback first, then opens the detail pane and focuses the
 * name field.
 */
package snr.keikopos.ui2.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatNumber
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
 * Whether the form edits or creates is decided only by `selected`. When it is null, the title
 * reads "Mekanik Baru", the primary button reads "Simpan" and "Hapus" is hidden. When it is
 * non-null, the form shows the record's name, "Update" and "Hapus".
 */
@Composable
fun MekanikWorkspaceView(
    items: List<MekanikEntity>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    onAdd: () -> Unit,
    onSelect: (MekanikEntity) -> Unit,
    onSave: () -> Unit,
    onReset: () -> Unit,
    onRequestDelete: () -> Unit,
    onConfirmDelete: () -> Unit,
    onDismissDelete: () -> Unit,
    showDeleteConfirm: Boolean,
    selected: MekanikEntity?,
    formNama: String,
    onFormNamaChange: (String) -> Unit,
    formSpesialisasi: String,
    onFormSpesialisasiChange: (String) -> Unit,
    formTarif: String,
    onFormTarifChange: (String) -> Unit,
    formStatus: String,
    onFormStatusChange: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    // This flag is passed to the split pane as `showDetail`. Here it is set true only by the new
    // button and by row clicks, and reset to false only by the pane's back action.
    var showMobileForm by remember { mutableStateOf(false) }
    // Both requesters are remembered so they keep their nodes across recompositions. Pressing the
    // IME action in the name box moves focus to the rate box, and pressing it in the rate box
    // calls `onSave`.
    val focusNama = remember { FocusRequester() }
    val focusTarif = remember { FocusRequester() }

    // In glass style the canvas background is left off, so whatever lies behind this view stays
    // visible.
    Column(modifier.fillMaxSize().then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas))) {
        Row(
            Modifier.fillMaxWidth().background(if (isGlass) glass.glassPanelBg else colors.bgSurface).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Clearing the field sends an empty string through the same callback as typing, so the
            // caller handles both in one place.
            ErpSearchField(
                query = searchText,
                onQueryChange = onSearchTextChange,
                placeholder = "Cari nama, spesialisasi, atau status...",
                modifier = Modifier.weight(1f),
                onClear = { onSearchTextChange("") }
            )
            // The count is `items.size` of the list as passed in. If the caller passes a filtered
            // list, the pill shows the number of matches, not a total.
            ErpStatusPill(text = "${items.size} Mekanik", tone = ErpPillTone.INFO)
            ErpButton(
                text = "Mekanik Baru",
                onClick = {
                    onAdd()
                    showMobileForm = true
                    focusNama.requestFocus()
                },
                leadingIcon = Icons.Default.Add
            )
        }

        ErpAdaptiveSplitPane(
            showDetail = showMobileForm,
            onBack = { showMobileForm = false },
            detailTitle = if (selected == null) "Inspector: Mekanik Baru" else "Inspector: ${selected.nama}",
            modifier = Modifier.weight(1f),
            list = {
                val columns = remember {
                    // These columns are remembered without keys and built once. Their value
                    // lambdas read each row at draw time, so new data still shows. The weights 2,
                    // 1.2, 1 and 0.9 sum to 5.1, giving the name column about 39% of the width. A
                    // null specialisation appears as "UMUM" both here and in the card subtitle.
                    listOf<ErpGridColumn<MekanikEntity>>(
                        ErpGridColumn("nama", "NAMA", 2f, value = { it.nama }),
                        ErpGridColumn("spesialisasi", "SPESIALISASI", 1.2f, value = { it.spesialisasi ?: "UMUM" }),
                        ErpGridColumn("tarif", "TARIF / JAM", 1f, alignEnd = true, monospace = true, value = { formatNumber(it.tarifPerJam) }),
                        ErpGridColumn("status", "STATUS", 0.9f, value = { it.status })
                    )
                }
                ErpAdaptiveDataCollection(
                    items = items,
                    key = { it.id },
                    selectedKey = selected?.id,
                    onRowClick = {
                        onSelect(it)
                        showMobileForm = true
                        focusNama.requestFocus()
                    },
                    modifier = Modifier.fillMaxSize(),
                    emptyMessage = "Belum ada mekanik",
                    columns = columns,
                    cardTitle = { it.nama },
                    cardSubtitle = { it.spesialisasi ?: "UMUM" },
                    cardMeta = { formatNumber(it.tarifPerJam) },
                    cardStatus = { it.status }
                )
            },
            detail = {
                Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                    WinUiCard(title = "IDENTITAS MEKANIK") {
                        WinUiTextBox(
                            value = formNama,
                            onValueChange = onFormNamaChange,
                            label = "Nama",
                            placeholder = "Nama teknisi",
                            modifier = Modifier.fillMaxWidth(),
                            focusRequester = focusNama,
                            onImeAction = { focusTarif.requestFocus() }
                        )
                        Spacer(Modifier.height(8.dp))
                        WinUiTextBox(
                            value = formSpesialisasi,
                            onValueChange = onFormSpesialisasiChange,
                            label = "Spesialisasi",
                            placeholder = "UMUM / MESIN / KELISTRIKAN / BODY",
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    WinUiCard(title = "TARIF & STATUS") {
                        // Non-digits are stripped before the value reaches the caller, so typing
                        // "12.500,-" yields "12500". No sign or decimal separator can be entered,
                        // and an empty field stays empty.
                        WinUiTextBox(
                            value = formTarif,
                            onValueChange = { onFormTarifChange(it.filter(Char::isDigit)) },
                            label = "Tarif per jam",
                            placeholder = "0",
                            modifier = Modifier.fillMaxWidth(),
                            focusRequester = focusTarif,
                            onImeAction = onSave
                        )
                        Spacer(Modifier.height(8.dp))
                        WinUiTextBox(
                            value = formStatus,
                            onValueChange = onFormStatusChange,
                            label = "Status",
                            placeholder = "AKTIF / NON_AKTIF",
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                }
            },
            actions = {
                if (selected != null) {
                    // This button only asks for deletion. The record is removed through
                    // `onConfirmDelete` once the caller sets `showDeleteConfirm` and the user
                    // confirms.
                    WinUiButton(text = "Hapus", onClick = onRequestDelete)
                }
                WinUiButton(text = "Reset", onClick = onReset)
                WinUiButton(
                    text = if (selected != null) "Update" else "Simpan",
                    onClick = onSave,
                    isPrimary = true,
                    primaryShortcut = "Enter"
                )
            }
        )
    }

    // The dialog is emitted after the Column so it draws over the workspace. The confirm and
    // dismiss actions go straight to the caller, which must clear `showDeleteConfirm` for the
    // dialog to disappear. With no selection the message shows an empty name between the quotes.
    if (showDeleteConfirm) {
        CustomDialog(
            title = "Hapus Mekanik",
            message = "Hapus mekanik '${selected?.nama.orEmpty()}'?",
            onConfirm = onConfirmDelete,
            onDismiss = onDismissDelete,
            confirmText = "HAPUS",
            dismissText = "BATAL",
            buttonCount = 2,
            type = DialogType.QUESTION
        )
    }
}
