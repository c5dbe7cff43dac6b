/*
 * Shows the customer device master as a grid and form whose state lives entirely in
 * DeviceViewModel. Field values are read from the view model state, and edits go back through
 * `update` by field key. Add, select, save and delete are forwarded to the view model. Messages
 * from the state appear in a snackbar and are cleared afterwards, and a button opens the service
 * ticket screen.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/** Pilihan tipe perangkat pelanggan. */
private val TIPE_DEVICE = listOf("HP", "LAPTOP", "PC", "TABLET", "PRINTER", "MOTOR", "MOBIL", "LAINNYA")

/**
 * Perangkat/kendaraan pelanggan untuk servis: customer pemilik, tipe, merek, model, serial number
 * (unik), kondisi, keluhan, kelengkapan dan data kendaraan. [onOpenTicket] membuka tiket servis.
 */
@Composable
fun DeviceScreen(onBack: () -> Unit, onOpenTicket: () -> Unit, viewModel: DeviceViewModel = remember { DeviceViewModel() }) {
    // Loads once when the screen enters composition. The next line reloads again on each signal
    // effect.
    LaunchedEffect(Unit) { viewModel.load() }
    LaunchedEffectIsyarat { viewModel.load() }
    val s = viewModel.state
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the toast text. Clearing it after the snackbar resets the key to null, so a
    // repeated identical message still shows again.
    LaunchedEffect(s.toast) { s.toast?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() } }
    // Falls back to the kode itself when no customer with that kode is loaded.
    val namaCustomer: (String) -> String = { kode -> s.customers.firstOrNull { it.kode == kode }?.nama ?: kode }

    // The customer picker offers kode values, not names. A toast starting with "Gagal", such as
    // "Gagal simpan", gets the Danger level, and any other toast gets Success. Delete calls
    // `closeForm` right after `delete` without waiting on its result.
    MasterIsianWorkspaceView(
        judul = "Data Device",
        subjudul = "Perangkat pelanggan untuk servis",
        namaData = "Device",
        items = s.devices,
        key = { it.id },
        columns = listOf(
            ErpGridColumn("serial", "SERIAL", 1.3f, monospace = true, value = { it.serialNumber.orEmpty() }),
            ErpGridColumn("merek", "MEREK / MODEL", 1.6f, value = { listOfNotNull(it.merek, it.model).joinToString(" ") }),
            ErpGridColumn("tipe", "TIPE", 0.8f, value = { it.tipeDevice.orEmpty() }),
            ErpGridColumn("customer", "CUSTOMER", 1.4f, value = { namaCustomer(it.customerKode) }),
        ),
        searchText = s.searchQuery,
        onSearchTextChange = viewModel::onSearch,
        selected = s.editing,
        namaTerpilih = { it.serialNumber ?: it.id },
        isian = listOf(
            IsianMaster("customerKode", "Customer", pilihan = s.customers.map { it.kode }),
            IsianMaster("tipeDevice", "Tipe Device", pilihan = TIPE_DEVICE),
            IsianMaster("merek", "Merek"),
            IsianMaster("model", "Model"),
            IsianMaster("serialNumber", "Serial Number"),
            IsianMaster("kondisiMasuk", "Kondisi Masuk"),
            IsianMaster("keluhan", "Keluhan"),
            IsianMaster("kelengkapan", "Kelengkapan"),
            IsianMaster("noPolisi", "No. Polisi"),
            IsianMaster("noRangka", "No. Rangka"),
            IsianMaster("noMesin", "No. Mesin"),
            IsianMaster("kmTerakhir", "KM Terakhir", angka = true),
            IsianMaster("catatan", "Catatan"),
        ),
        nilai = mapOf(
            "customerKode" to s.customerKode, "tipeDevice" to s.tipeDevice, "merek" to s.merek, "model" to s.model,
            "serialNumber" to s.serialNumber, "kondisiMasuk" to s.kondisiMasuk, "keluhan" to s.keluhan,
            "kelengkapan" to s.kelengkapan, "noPolisi" to s.noPolisi, "noRangka" to s.noRangka,
            "noMesin" to s.noMesin, "kmTerakhir" to s.kmTerakhir, "catatan" to s.catatan,
        ),
        onNilaiChange = viewModel::update,
        error = s.error,
        onAdd = { viewModel.openAdd() },
        onSelect = viewModel::openEdit,
        onSave = viewModel::save,
        onConfirmDelete = { s.editing?.let { viewModel.delete(it); viewModel.closeForm() } },
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        toastLevel = if (s.toast?.startsWith("Gagal") == true) ToastLevel.Danger else ToastLevel.Success,
        modifier = Modifier.fillMaxSize(),
        tambahanAksi = { ErpButton(text = "Tiket Servis", onClick = onOpenTicket) },
    )
}
