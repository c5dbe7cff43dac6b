package snr.keikopos.ui2.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpAdaptiveDataCollection
import snr.keikopos.ui2.components.ErpAdaptiveSplitPane
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpSearchField
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiCard
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/** Satu isian form master: [kunci] nama nilainya, [pilihan] tidak kosong = dropdown. */
class IsianMaster(
    val kunci: String,
    val label: String,
    val placeholder: String? = null,
    val angka: Boolean = false,
    val pilihan: List<String> = emptyList(),
)

/**
 * Ruang kerja master/detail bersama layar master sederhana (Customer, Supplier, Device, Hak Akses,
 * PPOB): daftar di kiri, isian di kanan, tombol Hapus/Reset/Simpan, dialog konfirmasi hapus dan
 * snackbar. Semua data dan aksi datang dari pemanggil.
 */
@Composable
fun <T> MasterIsianWorkspaceView(
    judul: String,
    subjudul: String,
    namaData: String,
    items: List<T>,
    key: (T) -> Any,
    columns: List<ErpGridColumn<T>>,
    searchText: String,
    onSearchTextChange: (String) -> Unit,
    selected: T?,
    namaTerpilih: (T) -> String,
    isian: List<IsianMaster>,
    nilai: Map<String, String>,
    onNilaiChange: (String, String) -> Unit,
    error: String?,
    onAdd: () -> Unit,
    onSelect: (T) -> Unit,
    onSave: () -> Unit,
    onConfirmDelete: () -> Unit,
    onBack: (() -> Unit)?,
    snackbarHostState: SnackbarHostState?,
    toastLevel: ToastLevel,
    modifier: Modifier = Modifier,
    tambahanAksi: @Composable RowScope.() -> Unit = {},
    tambahanDetail: @Composable ColumnScope.() -> Unit = {},
) {
    val colors = rememberErpColors()
    val isGlass = isGlassStyle()
    val glass = rememberWinUiGlassPalette()
    var showMobileForm by remember { mutableStateOf(false) }
    var showDeleteConfirm by remember { mutableStateOf(false) }

    Box(modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().then(if (isGlass) Modifier else Modifier.background(colors.bgCanvas))) {
            if (judul.isNotBlank()) CommonTopAppBar(title = judul, subtitle = subjudul, onBack = onBack)
            Row(
                Modifier.fillMaxWidth().background(if (isGlass) glass.glassPanelBg else colors.bgSurface).padding(horizontal = 12.dp, vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                ErpSearchField(
                    query = searchText,
                    onQueryChange = onSearchTextChange,
                    placeholder = "Cari $namaData...",
                    modifier = Modifier.weight(1f),
                    onClear = { onSearchTextChange("") }
                )
                ErpStatusPill(text = "${items.size} $namaData", tone = ErpPillTone.INFO)
                tambahanAksi()
                ErpButton(
                    text = "$namaData Baru",
                    onClick = {
                        onAdd()
                        showMobileForm = true
                    },
                    leadingIcon = Icons.Default.Add
                )
            }
            ErpAdaptiveSplitPane(
                showDetail = showMobileForm,
                onBack = { showMobileForm = false },
                detailTitle = if (selected == null) "Inspector: $namaData Baru" else "Inspector: ${namaTerpilih(selected)}",
                modifier = Modifier.weight(1f),
                list = {
                    ErpAdaptiveDataCollection(
                        items = items,
                        key = key,
                        selectedKey = selected?.let(key),
                        onRowClick = {
                            onSelect(it)
                            showMobileForm = true
                        },
                        modifier = Modifier.fillMaxSize(),
                        emptyMessage = "Belum ada data $namaData",
                        columns = columns,
                        cardTitle = namaTerpilih,
                        cardSubtitle = { item -> columns.joinToString(" · ") { it.value(item) } },
                    )
                },
                detail = {
                    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        WinUiCard(title = "DATA ${namaData.uppercase()}") {
                            isian.forEach { i ->
                                if (i.pilihan.isNotEmpty()) {
                                    CustomExposedDropdown(
                                        value = nilai[i.kunci].orEmpty(),
                                        label = i.label,
                                        options = i.pilihan,
                                        onValueChange = { onNilaiChange(i.kunci, it) },
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                } else {
                                    WinUiTextBox(
                                        value = nilai[i.kunci].orEmpty(),
                                        onValueChange = { onNilaiChange(i.kunci, it) },
                                        label = i.label,
                                        placeholder = i.placeholder,
                                        numeric = i.angka,
                                        modifier = Modifier.fillMaxWidth(),
                                    )
                                }
                            }
                        }
                        tambahanDetail()
                        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    }
                },
                actions = {
                    if (selected != null) WinUiButton(text = "Hapus", onClick = { showDeleteConfirm = true })
                    WinUiButton(text = "Reset", onClick = onAdd)
                    WinUiButton(
                        text = if (selected != null) "Update" else "Simpan",
                        onClick = onSave,
                        isPrimary = true,
                        primaryShortcut = "Enter"
                    )
                }
            )
        }
        if (snackbarHostState != null) SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data, toastLevel) }
        )
    }

    if (showDeleteConfirm) {
        CustomDialog(
            title = "Hapus $namaData",
            message = "Hapus $namaData '${selected?.let(namaTerpilih).orEmpty()}'?",
            onConfirm = {
                showDeleteConfirm = false
                onConfirmDelete()
            },
            onDismiss = { showDeleteConfirm = false },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            buttonCount = 2,
            type = DialogType.QUESTION
        )
    }
}
