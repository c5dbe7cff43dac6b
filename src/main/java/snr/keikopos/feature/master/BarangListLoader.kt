package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.pecah.ResepPecahStock
import snr.keikopos.shared.repository.BarangRepository

// ────────────────────────────────────────────────
// Data Loading Functions
// ────────────────────────────────────────────────

suspend fun loadBarangList(
    baru: Boolean,
    barangRepo: BarangRepository,
    listBarang: MutableState<List<v_BarangModel>>
) {
    // When baru is true the list includes deleted items; otherwise the repository's regular list
    // is used.
    val rawList = if (baru) {
        barangRepo.getVBarangListTermasukTerhapus()
    } else {
        barangRepo.getVBarangListSemua()
    }

    // Sorting happens before assignment so observers never see the unsorted list.
    val sortedList = ResepPecahStock.urutkanProduk(rawList)
    listBarang.value = sortedList
}
