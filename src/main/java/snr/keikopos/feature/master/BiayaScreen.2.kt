package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.models.BiayaModel

private fun kolomBiaya() = listOf(
    DataGridColumn("kode", "Kode", 1f, tipe = DataGridTipe.TEKS),
    DataGridColumn("nama", "Nama", 3f, tipe = DataGridTipe.TEKS)
)

/**
 * Unknown column keys show an empty cell instead of failing.
 */
private fun nilaiBiaya(item: BiayaModel, key: String): DataGridNilai = when (key) {
    "kode" -> DataGridNilai(item.kode)
    "nama" -> DataGridNilai(item.nama ?: "")
    else -> DataGridNilai("")
}

// State holders untuk layar biaya
private var headerExpanded by mutableStateOf(false)
private var toastLevel by mutableStateOf(ToastLevel.SUCCESS)
private var listBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
private var filteredBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
private var searchText by mutableStateOf("")

internal var biayaItem by mutableStateOf(BiayaModel())
internal var isEdit by mutableStateOf(false)

// State untuk pengurutan tabel
private var urutKey by mutableStateOf("KODE")
private var urutNaik by mutableStateOf(true)

internal var idBiayaForm by mutableStateOf("")

private var showDeleteConfirm by mutableStateOf(false)
private var showListDialog by mutableStateOf(false)

// State untuk Buku Besar (Akun)
private var allAkun by mutableStateOf<List<AkunEntity>>(emptyList())
private var biayaHeaders by mutableStateOf<List<AkunHeaderEntity>>(emptyList())
internal var selectedHeader by mutableStateOf<AkunHeaderEntity?>(null)
private var kodeSuffix by mutableStateOf("")

// Helper untuk hitung suffix baru berdasarkan prefix header
internal fun computeNextSuffix(headerId: Int): String {
    val headerPrefix = headerId.toString()
    val existingSuffixes = allAkun
        .filter { it.kodeAkun.startsWith(headerPrefix) && it.isDeleted == 0 }
        .mapNotNull { it.kodeAkun.drop(headerPrefix.length).toIntOrNull() }
    // With no matching live code the count starts at 1000, so the first suffix is "1001". Example:
    // header 51 with codes "511003" and "511007" gives "1008".
    val maxSuffix = existingSuffixes.maxOrNull() ?: 1000
    // padStart only pads; a suffix past 9999 comes out with five digits.
    return (maxSuffix + 1).toString().padStart(4, '0')
}
