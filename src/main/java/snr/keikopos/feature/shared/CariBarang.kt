package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.ui.Alignment
import snr.keikopos.global.CustomButton
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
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
 * Pencari barang yang berlaku (kode atau nama), satu baris per barang dengan stok semua lokasi
 * (atau stok [currentLokasi] bila diisi); memilih satu memanggil [onSelect] dengan barang itu.
 * Dengan [multiSelect], kotak centang mengumpulkan beberapa barang (qty, dan harga bila
 * [showHargaInput] dengan harga manual/fleksibel) yang diserahkan sekaligus lewat tombol Tambah.
 */
@Composable
fun CariBarang(
    onClose: () -> Unit = {},
    onSelect: (v_BarangModel) -> Unit,
    showHpp: Boolean = false,
    excludeTipeProduk: List<String>? = emptyList(),
    currentLokasi: String? = "",
    initialSearch: String? = "",
    multiSelect: Boolean = false,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null,
    showHargaInput: Boolean = false,
    onMultiSelectWithHarga: ((Map<String, Triple<v_BarangModel, Double, Double>>) -> Unit)? = null,
    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false,
) {
    val switcher = LocalRepositorySwitcher.current
    val lokasi = currentLokasi.orEmpty()
    val semua by produceState(emptyList<v_BarangModel>(), switcher, lokasi) {
        value = if (lokasi.isBlank()) switcher.barangRepository.getVBarangList()
        else switcher.barangRepository.getVBarangListSemua().filter { it.lokasi == lokasi && it.status == 1 }
    }
    var cari by remember { mutableStateOf(initialSearch.orEmpty()) }
    val dikecualikan = excludeTipeProduk.orEmpty()
    val hasil = semua.filter { it.tipeProduk !in dikecualikan && cocokKata(arrayOf(it.kode, it.nama), cari) }
    // Barang tercentang: kode → (qty, harga) sebagai teks isian.
    var pilihan by remember { mutableStateOf(mapOf<String, Pair<String, String>>()) }
    val isiHarga = showHargaInput && (manualPrice || flexiblePrice)
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        LocalHeaderSection("Cari Barang", "Pilih barang untuk filter", onClose)
        CustomInput(cari, { cari = it }, label = "Cari barang (kode/nama)", modifier = Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            items(hasil, key = { it.kode }) { b ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (multiSelect) Checkbox(b.kode in pilihan, { cek ->
                        pilihan = if (cek) pilihan + (b.kode to ("1" to formatInputNumber(b.harga ?: 0.0))) else pilihan - b.kode
                    })
                    val judul = if (showHpp) "${b.nama.orEmpty()} · HPP ${formatCurrency(b.hpp ?: 0.0)}" else b.nama
                    LocalCompactListItem(b.kode, judul, 36.dp, b.kode in pilihan, { onSelect(b) }, Modifier.weight(1f))
                    pilihan[b.kode]?.let { (qty, harga) ->
                        CustomInput(qty, { pilihan = pilihan + (b.kode to (it to harga)) }, label = "Qty", modifier = Modifier.width(90.dp))
                        if (isiHarga) CustomInput(harga, { pilihan = pilihan + (b.kode to (qty to it)) }, label = "Harga", modifier = Modifier.width(130.dp))
                    }
                }
            }
        }
        if (multiSelect && pilihan.isNotEmpty()) {
            CustomButton("Tambah ${pilihan.size} barang", {
                val terpilih = semua.filter { it.kode in pilihan }.associateBy { it.kode }
                if (showHargaInput && onMultiSelectWithHarga != null) {
                    onMultiSelectWithHarga(terpilih.mapValues { (k, b) -> Triple(b, toDoubleLocale(pilihan.getValue(k).first), toDoubleLocale(pilihan.getValue(k).second)) })
                } else {
                    onMultiSelect?.invoke(terpilih.mapValues { (k, b) -> b to toDoubleLocale(pilihan.getValue(k).first) })
                }
                pilihan = emptyMap()
                onClose()
            })
        }
    }
}
