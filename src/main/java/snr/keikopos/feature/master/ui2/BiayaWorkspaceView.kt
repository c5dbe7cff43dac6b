/*
 * Binds BiayaController to the shared master workspace. The grid reads controller.filtered, and
 * the form fields read header, suffix and nama. Each form event or button calls the matching
 * controller method.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import snr.keikopos.feature.master.controller.BiayaController
import snr.keikopos.global.ToastLevel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/** Ruang kerja Biaya desktop: daftar biaya dan form header + suffix kode + nama dari [controller]. */
@Composable
fun BiayaWorkspaceView(controller: BiayaController, modifier: Modifier = Modifier, onBack: () -> Unit) {
    // Builds the label "kodeHeader nama" for a header id, or an empty string when the id is not
    // loaded. The same label fills the dropdown and is matched back to a header on change.
    val labelHeader: (Int) -> String = { id -> controller.headers.firstOrNull { it.id == id }?.let { "${it.kodeHeader} ${it.nama}" } ?: "" }
    // Field edits go back by key. A header label selects the first header with that label through
    // pilihHeader. The suffix keeps digits only, with no length limit. Any other key sets nama.
    MasterIsianWorkspaceView(
        judul = "",
        subjudul = "",
        namaData = "Biaya",
        items = controller.filtered,
        key = { it.kode },
        columns = listOf(
            ErpGridColumn("kode", "KODE", 1f, monospace = true, value = { it.kode }),
            ErpGridColumn("nama", "NAMA BIAYA", 2f, value = { it.nama.orEmpty() }),
        ),
        searchText = controller.searchText,
        onSearchTextChange = { controller.searchText = it },
        selected = controller.selected,
        namaTerpilih = { it.nama ?: it.kode },
        isian = listOf(
            IsianMaster("header", "Header Biaya", pilihan = controller.headers.map { labelHeader(it.id) }),
            IsianMaster("suffix", "Suffix Kode", angka = true),
            IsianMaster("nama", "Nama Biaya"),
        ),
        nilai = mapOf("header" to (controller.header?.let { labelHeader(it.id) } ?: ""), "suffix" to controller.suffix, "nama" to controller.nama),
        onNilaiChange = { k, v ->
            when (k) {
                "header" -> controller.headers.firstOrNull { labelHeader(it.id) == v }?.let(controller::pilihHeader)
                "suffix" -> controller.suffix = v.filter(Char::isDigit)
                else -> controller.nama = v
            }
        },
        error = null,
        onAdd = controller::baru,
        onSelect = controller::pilih,
        onSave = controller::simpan,
        onConfirmDelete = controller::hapus,
        onBack = onBack,
        snackbarHostState = null,
        toastLevel = ToastLevel.Info,
        modifier = modifier,
    )
}
