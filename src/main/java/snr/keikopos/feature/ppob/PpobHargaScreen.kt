/*
 * Edits the PPOB price list in the shared master workspace. Rows come from a database flow
 * collected as state and are filtered by the search text. The form is a string map keyed by field
 * name, filled on select and cleared on add. Saving checks the code, builds the row from the map
 * and writes it in a coroutine, refusing a new code that already exists. Deleting removes the
 * selected row by id.
 */
package snr.keikopos.feature.ppob

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.MoPulPriceListEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatNumber
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/**
 * Harga jual produk PPOB prabayar (tabel MoPulPriceList, diisi dari daftar harga penyedia atau
 * ditambah di sini): kode produk, nama, tipe, harga modal dan harga jual toko, dengan margin.
 */
@Composable
fun PpobHargaScreen(onBack: () -> Unit) {
    val dao = remember { DatabaseHelper.database.moPulPriceListDao() }
    // Remembered per dao so the flow is not rebuilt on recomposition. It starts empty until the
    // first emission.
    val semua by remember(dao) { dao.selectAll() }.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Info) }
    var cari by remember { mutableStateOf("") }
    var terpilih by remember { mutableStateOf<MoPulPriceListEntity?>(null) }
    var nilai by remember { mutableStateOf(mapOf<String, String>()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Form text for prices: null or 0 gives an empty field, and other values lose their decimals
    // with half-up rounding, so 1500.6 shows as 1501.
    val angka: (Double?) -> String = { v -> v?.takeIf { it != 0.0 }?.let { "%.0f".format(it) } ?: "" }

    MasterIsianWorkspaceView(
        judul = "Harga PPOB",
        subjudul = "Harga jual & margin produk PPOB",
        namaData = "Produk",
        items = semua.filter {
            // A blank search shows all rows. Otherwise the code, name or type must contain the
            // text, ignoring case. The alias is not searched.
            cari.isBlank() || it.provider_code.contains(cari, true) || it.provider_nama.orEmpty().contains(cari, true) ||
                it.type.orEmpty().contains(cari, true)
        },
        key = { it.id },
        columns = listOf(
            ErpGridColumn("kode", "KODE", 1f, monospace = true, value = { it.provider_code }),
            ErpGridColumn("nama", "PRODUK", 1.6f, value = { listOfNotNull(it.provider_nama, it.provider_alias).joinToString(" ") }),
            ErpGridColumn("tipe", "TIPE", 0.8f, value = { it.type.orEmpty() }),
            ErpGridColumn("modal", "MODAL", 1f, alignEnd = true, monospace = true, value = { formatNumber(it.harga_modal ?: 0.0) }),
            ErpGridColumn("harga", "HARGA JUAL", 1f, alignEnd = true, monospace = true, value = { formatNumber(it.harga) }),
            ErpGridColumn("margin", "MARGIN", 0.9f, alignEnd = true, monospace = true, value = {
                if (it.harga > 0) formatNumber(it.harga - (it.harga_modal ?: 0.0)) else "-"
            }),
        ),
        searchText = cari,
        onSearchTextChange = { cari = it },
        selected = terpilih,
        namaTerpilih = { it.provider_code },
        isian = listOf(
            IsianMaster("kode", "Kode Produk"),
            IsianMaster("nama", "Nama Produk"),
            IsianMaster("nominal", "Nominal"),
            IsianMaster("tipe", "Tipe", pilihan = listOf("pulsa", "data", "pln", "game", "etoll", "voucher")),
            IsianMaster("modal", "Harga Modal", angka = true),
            IsianMaster("harga", "Harga Jual", angka = true),
        ),
        nilai = nilai,
        onNilaiChange = { k, v -> nilai = nilai + (k to v); error = null },
        error = error,
        onAdd = { terpilih = null; nilai = emptyMap(); error = null },
        onSelect = {
            terpilih = it
            nilai = mapOf(
                "kode" to it.provider_code, "nama" to it.provider_nama.orEmpty(), "nominal" to it.provider_alias.orEmpty(),
                "tipe" to it.type.orEmpty(), "modal" to angka(it.harga_modal), "harga" to angka(it.harga),
            )
            error = null
        },
        onSave = simpan@{
            // The code is trimmed, so a code of spaces only is rejected as blank.
            val kode = nilai["kode"].orEmpty().trim()
            if (kode.isBlank()) {
                error = "Kode produk belum diisi"
                return@simpan
            }
            // Captured before the coroutine starts. A null selection means a new row, whose id is
            // the code. An edited row keeps its id even if the code changes.
            val lama = terpilih
            // Blank text fields become null. A non-numeric cost becomes null, and a non-numeric
            // sale price becomes 0.
            val baris = (lama ?: MoPulPriceListEntity(id = kode, provider_code = kode)).copy(
                provider_code = kode,
                provider_nama = nilai["nama"]?.ifBlank { null },
                provider_alias = nilai["nominal"]?.ifBlank { null },
                type = nilai["tipe"]?.ifBlank { null },
                harga_modal = nilai["modal"]?.toDoubleOrNull(),
                harga = nilai["harga"]?.toDoubleOrNull() ?: 0.0,
            )
            scope.launch {
                // Kode produk baru yang sudah ada di daftar ditolak supaya harganya tidak tertimpa.
                if (lama == null && dao.selectById(kode) != null) {
                    error = "Kode $kode sudah ada di daftar harga"
                    return@launch
                }
                // Reached only for edits or for codes not yet in the list.
                dao.upsert(baris)
                // Keeping the saved row selected makes a second save an edit, which skips the
                // duplicate check.
                terpilih = baris
                // Set before showSnackbar, which suspends until the message is dismissed.
                toastLevel = ToastLevel.Success
                snackbarHostState.showSnackbar("Data berhasil disimpan")
            }
        },
        onConfirmDelete = {
            scope.launch {
                // With nothing selected, nothing is deleted, but the form is still cleared and the
                // message is shown.
                terpilih?.let { dao.deleteById(it.id) }
                terpilih = null
                nilai = emptyMap()
                toastLevel = ToastLevel.Success
                snackbarHostState.showSnackbar("Produk dihapus")
            }
        },
        onBack = onBack,
        snackbarHostState = snackbarHostState,
        toastLevel = toastLevel,
        modifier = Modifier.fillMaxSize(),
    )
}
