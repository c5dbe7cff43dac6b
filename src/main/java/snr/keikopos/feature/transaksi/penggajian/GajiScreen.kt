/*
 * Shows the payroll list for one period on top of GajiViewModel: a period/date bar with a load
 * button, actions to add one or all employees, save and delete, a recap card, and one card per
 * employee row. The view model loads once on first composition, is handed to GajiDisposeResult
 * when it leaves composition, and its state is read on every recomposition. Toast text flows from
 * state into a snackbar and is cleared after showing. The top-level helpers at the end route
 * per-row edits to ubahBaris by field name.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.penggajian.KartuRekapGaji
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.shared.penggajian.HitungGaji

/** Daftar gaji per periode: baris per karyawan, rekap, simpan dan hapus. */
@Composable
fun GajiScreen(
    onBack: () -> Unit,
    tampilkanHeader: Boolean = true,
    viewModel: GajiViewModel = remember { GajiViewModel() },
) {
    // Keyed on Unit, so load runs once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }
    // Keyed on the view model instance, so a new instance re-runs the effect.
    DisposableEffect(viewModel) { GajiDisposeResult(viewModel) }
    val s = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is dismissed, so clearToast runs afterwards; the
    // reset to null restarts the effect, which then does nothing.
    LaunchedEffect(s.toast) { s.toast?.let { snackbar.showSnackbar(it); viewModel.clearToast() } }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            if (tampilkanHeader) {
                LocalHeaderSection(title = "Daftar Gaji", subtitle = "Gaji karyawan per periode", onBack = onBack)
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomInput(s.periode, viewModel::ubahPeriode, label = "Periode", modifier = Modifier.weight(1f))
                CustomInput(s.tanggal, viewModel::ubahTanggal, label = "Tanggal", modifier = Modifier.weight(1f))
                // Loads the period currently typed in the field.
                CustomButton("Muat", { viewModel.muatPeriode(s.periode) }, fillMaxWidth = false)
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CustomButton("Tambah karyawan", viewModel::bukaPilihKaryawan, fillMaxWidth = false)
                CustomButton("Semua karyawan", viewModel::tambahSemuaKaryawan, fillMaxWidth = false)
                CustomButton("Simpan", viewModel::save, isLoading = s.isSaving, fillMaxWidth = false)
                // Delete shows only once the slip has a saved transaction number.
                if (s.noTrxTersimpan != null) CustomButton("Hapus", viewModel::hapus, fillMaxWidth = false)
            }
            s.error?.let { Text(it, Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = MaterialTheme.colorScheme.error) }
            LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                item {
                    // The recap is recomputed from the view model each time this item recomposes.
                    val rekap = viewModel.rekap()
                    KartuRekapGaji(
                        periode = s.periode,
                        rekap = rekap,
                        sisaTotal = HitungGaji.sisaGaji(rekap.totalNeto, s.totalDibayar, 0.0),
                        labelStatus = if (s.noTrxTersimpan == null) "Belum disimpan" else "Tersimpan",
                    )
                }
                // Keyed by karyawanId so each row keeps its own item state; LazyColumn keys must
                // be unique, so one employee cannot appear twice.
                items(s.baris, key = { it.karyawanId }) { ui ->
                    CommonSurfaceCard(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        BarisGajiRowContent(ui.hitung(), viewModel, ui)
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(12.dp))

        if (s.showPilihKaryawan) {
            AlertDialog(
                onDismissRequest = viewModel::tutupPilihKaryawan,
                title = { Text("Pilih karyawan") },
                text = {
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // baris is called with the item scope and the index for each employee in
                        // the picker.
                        val baris = GajiItemContent(s.daftarKaryawan, viewModel)
                        // Keyed by employee id, the same value the list uses to look the entry up.
                        items(s.daftarKaryawan.size, key = { s.daftarKaryawan[it].id }) { i -> baris(this, i) }
                    }
                },
                confirmButton = { TextButton(onClick = viewModel::tutupPilihKaryawan) { Text("Tutup") } },
            )
        }
    }
}

/** Isian angka satu kolom slip. */
@Composable
internal fun IsianAngka(
    nilai: String,
    label: String,
    modifier: Modifier = Modifier,
    tooltip: String? = null,
    onUbah: (String) -> Unit,
) = CustomInput(nilai, onUbah, label = label, modifier = modifier, tooltip = tooltip)

/**
 * Rows are addressed by karyawanId, never by list position.
 */
internal fun hapusBaris(vm: GajiViewModel, ui: BarisGajiUi) = vm.hapusBaris(ui.karyawanId)
/**
 * Each setter passes the raw text and a field name to ubahBaris; the names must match what
 * ubahBaris handles.
 */
internal fun ubahGajiPokok(vm: GajiViewModel, ui: BarisGajiUi, v: String) = vm.ubahBaris(ui.karyawanId, "gajiPokok", v)
internal fun ubahTunjangan(vm: GajiViewModel, ui: BarisGajiUi, v: String) = vm.ubahBaris(ui.karyawanId, "tunjangan", v)
internal fun ubahPotongan(vm: GajiViewModel, ui: BarisGajiUi, v: String) = vm.ubahBaris(ui.karyawanId, "potongan", v)
internal fun ubahPph21(vm: GajiViewModel, ui: BarisGajiUi, v: String) = vm.ubahBaris(ui.karyawanId, "pph21", v)
