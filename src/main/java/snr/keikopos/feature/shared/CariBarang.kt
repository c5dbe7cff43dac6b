package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalCompactListItem
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.cocokKata

/**
 * Pencari barang yang berlaku (kode atau nama), satu baris per barang dengan stok semua lokasi;
 * memilih satu memanggil [onSelect] dengan barang itu.
 */
@Composable
fun CariBarang(onClose: () -> Unit = {}, onSelect: (v_BarangModel) -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val semua by produceState(emptyList<v_BarangModel>(), switcher) {
        value = switcher.barangRepository.getVBarangList()
    }
    var cari by remember { mutableStateOf("") }
    val hasil = semua.filter { cocokKata(arrayOf(it.kode, it.nama), cari) }
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        LocalHeaderSection("Cari Barang", "Pilih barang untuk filter", onClose)
        CustomInput(cari, { cari = it }, label = "Cari barang (kode/nama)", modifier = Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            items(hasil, key = { it.kode }) { b ->
                LocalCompactListItem(b.kode, b.nama, 36.dp, false, { onSelect(b) })
            }
        }
    }
}
