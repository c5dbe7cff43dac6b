/*
 * Builds the employee master workspace: a toolbar with search, a count pill and a new-employee
 * button, above a split pane holding the employee list and an edit form. All data lives in the
 * KaryawanViewModel state, and every change goes back through its ubah, openAdd, openEdit and save
 * calls. The only local state is tampilForm, which decides whether the narrow layout shows the
 * form, plus three focus requesters that move the cursor between fields. Deletion is handed to the
 * caller through onMintaHapus.
 */
package snr.keikopos.ui2.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.feature.master.karyawan.KaryawanViewModel
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.formatNumber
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
import snr.keikopos.ui2.components.WinUiToggleSwitch
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Layar kerja desktop master karyawan: daftar (kode, nama, jabatan, telepon, gaji pokok, status) dan
 * panel isian dari [viewModel]. Panel selalu berisi form: bila tidak sedang mengubah karyawan,
 * form karyawan baru. Hapus hanya meminta konfirmasi lewat [onMintaHapus].
 */
@Composable
fun KaryawanWorkspaceView(
    viewModel: KaryawanViewModel,
    modifier: Modifier = Modifier,
    onMintaHapus: (KaryawanEntity) -> Unit,
    @Suppress("UNUSED_PARAMETER") onBack: () -> Unit,
) {
    val s = viewModel.state
    val colors = rememberErpColors()
    val glass = rememberWinUiGlassPalette()
    // This matters only below 900dp, where it swaps the list for the form; wide layouts show both
    // and ignore it.
    var tampilForm by remember { mutableStateOf(false) }
    // The requesters are remembered so the same instance stays attached to its field across
    // recompositions. kode gets focus for a new employee, nama when a row is opened, and gaji
    // after the PTKP dropdown.
    val fokusKode = remember { FocusRequester() }
    val fokusNama = remember { FocusRequester() }
    val fokusGaji = remember { FocusRequester() }
    // Panel selalu menampilkan form: selesai simpan/batal, form kembali kosong untuk karyawan baru.
    LaunchedEffect(s.showForm) { if (!s.showForm) viewModel.openAdd() }

    // Under glass style the canvas background is skipped and the toolbar uses the glass panel
    // colour.
    Column(modifier.fillMaxSize().then(if (isGlassStyle()) Modifier else Modifier.background(colors.bgCanvas))) {
        Row(
            Modifier.fillMaxWidth().background(if (isGlassStyle()) glass.glassPanelBg else colors.bgSurface).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Clearing calls onSearch with an empty string directly, while typing goes through
            // KaryawanSearchQueryFunction.
            ErpSearchField(
                query = s.searchQuery,
                onQueryChange = KaryawanSearchQueryFunction(viewModel),
                placeholder = "Cari nama, kode, NIK atau NPWP...",
                modifier = Modifier.weight(1f),
                onClear = { viewModel.onSearch("") },
            )
            // Counts the entries in s.daftar, the same list the grid shows.
            ErpStatusPill(text = "${s.daftar.size} Karyawan", tone = ErpPillTone.INFO)
            // Calls openAdd, marks the form visible for narrow layouts, and puts the cursor on the
            // code field.
            ErpButton(
                text = "Karyawan Baru",
                onClick = { viewModel.openAdd(); tampilForm = true; fokusKode.requestFocus() },
                leadingIcon = Icons.Default.Add,
            )
        }
        // The inspector title names the employee being edited, or reads as a new employee when
        // s.editing is null. In the action row, Hapus appears only while editing, and Reset calls
        // openAdd. The primary button reads Update or Simpan by the same test and is disabled
        // while s.isSaving.
        ErpAdaptiveSplitPane(
            showDetail = tampilForm,
            onBack = { tampilForm = false },
            detailTitle = if (s.editing == null) "Inspector: Karyawan Baru" else "Inspector: ${s.editing.nama}",
            modifier = Modifier.weight(1f),
            list = {
                val kolom = remember {
                    // Remembered without keys, so the column list is built once. The weights sum
                    // to 7.2, so NAMA gets 2/7.2, about 28% of the row. A null salary shows as 0,
                    // and a null aktif counts as active, the same rule the card status uses. Rows
                    // are keyed and highlighted by id, matched against s.editing?.id. Clicking a
                    // row opens it for editing and focuses nama.
                    listOf<ErpGridColumn<KaryawanEntity>>(
                        ErpGridColumn("kode", "KODE", 0.9f) { it.id },
                        ErpGridColumn("nama", "NAMA", 2f) { it.nama },
                        ErpGridColumn("jabatan", "JABATAN", 1.2f) { it.jabatan.orEmpty() },
                        ErpGridColumn("telepon", "TELEPON", 1.1f) { it.telepon.orEmpty() },
                        ErpGridColumn("gaji", "GAJI POKOK", 1.2f, isNumeric = true, alignEnd = true, monospace = true) { formatNumber(it.gajiPokok ?: 0.0) },
                        ErpGridColumn("aktif", "STATUS", 0.8f) { if ((it.aktif ?: 1) == 1) "Aktif" else "Nonaktif" },
                    )
                }
                ErpAdaptiveDataCollection(
                    items = s.daftar,
                    key = { it.id },
                    columns = kolom,
                    selectedKey = s.editing?.id,
                    onRowClick = { viewModel.openEdit(it); tampilForm = true; fokusNama.requestFocus() },
                    modifier = Modifier.fillMaxSize(),
                    emptyMessage = "Belum ada karyawan",
                    cardTitle = { it.nama },
                    cardSubtitle = { it.jabatan.orEmpty() },
                    cardMeta = { it.id },
                    cardStatus = { if ((it.aktif ?: 1) == 1) "Aktif" else "Nonaktif" },
                )
            },
            detail = {
                Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    WinUiCard(title = "DATA DIRI") {
                        // Each field writes back through ubah with a field-name string, which must
                        // match the names the view model accepts. Pressing Enter in the code field
                        // moves focus to nama.
                        WinUiTextBox(s.kode, { viewModel.ubah("kode", it) }, Modifier.fillMaxWidth(), "Kode karyawan *", "Mis. K001", focusRequester = fokusKode, onImeAction = { fokusNama.requestFocus() })
                        WinUiTextBox(s.nama, { viewModel.ubah("nama", it) }, Modifier.fillMaxWidth(), "Nama lengkap *", focusRequester = fokusNama)
                        WinUiTextBox(s.nik, { viewModel.ubah("nik", it) }, Modifier.fillMaxWidth(), "NIK (KTP)")
                        WinUiTextBox(s.npwp, { viewModel.ubah("npwp", it) }, Modifier.fillMaxWidth(), "NPWP")
                        WinUiTextBox(s.jabatan, { viewModel.ubah("jabatan", it) }, Modifier.fillMaxWidth(), "Jabatan", "Mis. Kasir, Gudang, Sales")
                        WinUiTextBox(s.alamat, { viewModel.ubah("alamat", it) }, Modifier.fillMaxWidth(), "Alamat")
                        WinUiTextBox(s.telepon, { viewModel.ubah("telepon", it) }, Modifier.fillMaxWidth(), "Telepon")
                        CustomDateInput(s.tanggalMasuk, { viewModel.ubah("tanggalMasuk", it) }, "Tanggal masuk", Modifier.fillMaxWidth())
                    }
                    WinUiCard(title = "GAJI & PAJAK") {
                        // Offers eight fixed PTKP codes; moving on from the dropdown focuses the
                        // salary field.
                        CustomExposedDropdown(s.statusPtkp, "Status PTKP", listOf("TK/0", "TK/1", "TK/2", "TK/3", "K/0", "K/1", "K/2", "K/3"), { viewModel.ubah("statusPtkp", it) }, Modifier.fillMaxWidth(), onNext = { fokusGaji.requestFocus() })
                        // The salary is held as text in the state and typed on a decimal keyboard.
                        // Pressing Enter here saves the form straight away.
                        WinUiTextBox(s.gajiPokok, { viewModel.ubah("gajiPokok", it) }, Modifier.fillMaxWidth(), "Gaji pokok (Rp)", "0", numeric = true, focusRequester = fokusGaji, onImeAction = { viewModel.save() })
                        WinUiTextBox(s.keterangan, { viewModel.ubah("keterangan", it) }, Modifier.fillMaxWidth(), "Keterangan")
                        // The switch changes s.aktif through KaryawanAktifToggle instead of
                        // through ubah.
                        WinUiToggleSwitch(s.aktif, KaryawanAktifToggle(viewModel), "Karyawan aktif")
                    }
                    // A view-model error is shown under the cards for as long as s.error is not
                    // null.
                    s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                }
            },
            actions = {
                s.editing?.let { k -> WinUiButton("Hapus", onClick = { onMintaHapus(k) }) }
                WinUiButton("Reset", onClick = { viewModel.openAdd() })
                WinUiButton(if (s.editing != null) "Update" else "Simpan", onClick = { viewModel.save() }, isPrimary = true, primaryShortcut = "Enter", enabled = !s.isSaving)
            },
        )
    }
}
