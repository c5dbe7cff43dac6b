/*
 * Lets the user pick a product and maintain its bill of materials, one row per material. State
 * lives in remembered MutableState holders that are passed by reference to helper actions for
 * selecting, syncing and deleting, so those actions read and update the same values the screen
 * draws. The product list, material counts and locations load once on entry. The selected
 * product's rows are reloaded through loadBOM after each change. Labels come from the company's
 * business type.
 */
package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BillOfMaterialsEntity
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.LokasiRepository
import snr.sollero.feature.produksi.BomHelpAction
import snr.sollero.feature.produksi.DefaultIkutiSpkText
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.BillOfMaterialsRepository

/** Master resep (BOM): pilih produk, lalu tambah/hapus bahan per satu unit produk. */
@Composable
fun BOMScreen(onBack: () -> Unit) {
    val labels = ProductionLabels.get(LocalSessionManager.current.currentPerusahaan?.tipeUsaha)
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val bomRepo = remember { BillOfMaterialsRepository(DatabaseHelper.database) }
    val produkList = remember { mutableStateOf<List<BarangModel>>(emptyList()) }
    val selectedProduk = remember { mutableStateOf<BarangModel?>(null) }
    val bomItems = remember { mutableStateOf<List<BillOfMaterialsEntity>>(emptyList()) }
    // Material count per product code for the list. It is loaded once and updated locally after an
    // add, and a code absent from it shows 0.
    val bomProdukCount = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    // hapusItem and showDeleteBom are set just before their delete helpers are launched, and those
    // helpers receive these holders.
    val hapusItem = remember { mutableStateOf<BillOfMaterialsEntity?>(null) }
    val showDeleteBom = remember { mutableStateOf(false) }
    val kodeBahan = remember { mutableStateOf("") }
    val qtyBahan = remember { mutableStateOf("") }
    val satuanBahan = remember { mutableStateOf("") }
    val lokasiBahan = remember { mutableStateOf("") }
    val lokasiList = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
    // Replaces the displayed rows with the stored rows of one product. It is handed to the list
    // click and delete helpers so they reload the same state.
    val loadBOM: suspend (String) -> Unit = { kode -> bomItems.value = bomRepo.getByProduk(kode) }

    // Keyed on Unit, so it runs once each time the screen enters composition. Codes are
    // deduplicated and each is fetched as a full item; codes with no item are dropped and the rest
    // are sorted, so codes B, A, B give A, B.
    LaunchedEffect(Unit) {
        val barang = BarangRepository(DatabaseHelper.database)
        produkList.value = barang.getVBarangListSemua().map { it.kode }.distinct()
            .mapNotNull { barang.getBarangByKode(it) }.sortedBy { it.kode }
        bomProdukCount.value = bomRepo.countPerProduk()
        lokasiList.value = LokasiRepository(DatabaseHelper.database).getLokasiList()
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(title = "Master ${labels.bom}", subtitle = "Bahan per satu unit ${labels.tipeProdukJadi.lowercase()}", onBack = onBack) {
                // Sync gets the repository together with the snackbar and toast-level state used
                // by this screen.
                CustomOutlinedButton("Sync", { scope.launch { syncBomAction(bomRepo, snackbar, toastLevel) } })
                BomHelpAction()
            }
            Row(Modifier.fillMaxSize().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                LazyColumn(Modifier.weight(1f)) {
                    // Lazy list keys must be unique; the distinct step at load keeps one entry per
                    // code.
                    items(produkList.value, key = { it.kode }) { b ->
                        CommonSurfaceCard(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp),
                            onClick = BomListClick(b, scope, selectedProduk, loadBOM),
                        ) {
                            Text("${b.kode} • ${b.nama.orEmpty()}", Modifier.padding(start = 12.dp, top = 8.dp))
                            Text(
                                "${bomProdukCount.value[b.kode] ?: 0} bahan",
                                Modifier.padding(start = 12.dp, bottom = 8.dp),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                Column(Modifier.weight(1.3f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The right pane shows a prompt until a product is selected. The add action
                    // below uses this captured product.
                    val produk = selectedProduk.value
                    if (produk == null) {
                        Text("Pilih produk di kiri.")
                    } else {
                        Text("${labels.bom} ${produk.kode} • ${produk.nama.orEmpty()}", style = MaterialTheme.typography.titleMedium)
                        bomItems.value.forEach { it ->
                            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                // Shows the code, quantity and unit, and adds " @ location" only
                                // when the row has a location.
                                Text("${it.kodeBahan}  ${it.qty} ${it.satuan.orEmpty()}${it.lokasi?.let { l -> " @ $l" }.orEmpty()}", Modifier.weight(1f))
                                CustomOutlinedButton("Hapus ${it.kodeBahan}", {
                                    // Stored first because the delete helper is given the holder,
                                    // not the row.
                                    hapusItem.value = it
                                    scope.launch {
                                        deleteSelectedBomItem(bomRepo, loadBOM, snackbar, hapusItem, selectedProduk, bomItems, bomProdukCount, toastLevel)
                                    }
                                })
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            CustomInput(kodeBahan.value, { kodeBahan.value = it }, label = "Kode bahan", modifier = Modifier.weight(1f))
                            CustomInput(qtyBahan.value, { qtyBahan.value = it }, label = "Qty per unit", modifier = Modifier.weight(1f))
                            CustomInput(satuanBahan.value, { satuanBahan.value = it }, label = "Satuan", modifier = Modifier.weight(1f))
                        }
                        // Lokasi ambil bahan; kosong = lokasi SPK.
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // This chip is selected while the location is blank, and choosing it
                            // clears the location. Each other chip sets its own code.
                            FilterChip(selected = lokasiBahan.value.isBlank(), onClick = { lokasiBahan.value = "" }, label = { DefaultIkutiSpkText() })
                            lokasiList.value.forEach { l ->
                                FilterChip(selected = lokasiBahan.value == l.kode, onClick = { lokasiBahan.value = l.kode }, label = { Text(l.nama ?: l.kode) })
                            }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            CustomButton("Tambah bahan", {
                                scope.launch {
                                    addBahanAction {
                                        // Comma decimals are accepted, so "1,5" gives 1.5. A zero,
                                        // negative or unreadable quantity, or a code with no item,
                                        // stops here with a warning.
                                        val qty = qtyBahan.value.replace(",", ".").toDoubleOrNull()
                                        val bahan = BarangRepository(DatabaseHelper.database).getBarangByKode(kodeBahan.value.trim())
                                        if (qty == null || qty <= 0.0 || bahan == null) {
                                            toastLevel.value = ToastLevel.Warning
                                            snackbar.showSnackbar("Kode bahan atau qty tidak valid")
                                            return@addBahanAction
                                        }
                                        // Each add gets a fresh random id, so adding the same
                                        // material twice stores two rows. A blank unit falls back
                                        // to the material's own unit, a blank location is stored
                                        // as null, and rowVersion is the current time in
                                        // milliseconds.
                                        bomRepo.save(
                                            BillOfMaterialsEntity(
                                                id = UUID.randomUUID().toString(),
                                                kodeProduk = produk.kode,
                                                kodeBahan = bahan.kode,
                                                qty = qty,
                                                satuan = satuanBahan.value.trim().ifBlank { bahan.satuan },
                                                lokasi = lokasiBahan.value.ifBlank { null },
                                                rowVersion = System.currentTimeMillis(),
                                            )
                                        )
                                        // The reload comes first because the count written next is
                                        // the size of the reloaded list.
                                        loadBOM(produk.kode)
                                        bomProdukCount.value = bomProdukCount.value + (produk.kode to bomItems.value.size)
                                        // Code, quantity and unit are cleared; the chosen location
                                        // stays for the next material.
                                        kodeBahan.value = ""; qtyBahan.value = ""; satuanBahan.value = ""
                                        // The level is set before the suspending snackbar call so
                                        // the message shows with it.
                                        toastLevel.value = ToastLevel.Success
                                        snackbar.showSnackbar("Bahan ditambahkan")
                                    }
                                }
                            }, fillMaxWidth = false)
                            // The whole-BOM delete button appears only while the product has rows.
                            if (bomItems.value.isNotEmpty()) {
                                CustomOutlinedButton("Hapus ${labels.bom}", {
                                    // The flag is raised before the helper runs, since the helper
                                    // receives the holder.
                                    showDeleteBom.value = true
                                    scope.launch {
                                        deleteBomAction(snackbar, bomItems, bomRepo, selectedProduk, bomProdukCount, showDeleteBom, toastLevel)
                                    }
                                })
                            }
                        }
                    }
                }
            }
        }
        // Placed in the outer Box so snackbars overlay the bottom of both panes.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(12.dp))
    }
}
