package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.models.BarangModel
import snr.keikopos.models.SupplierModel

@Composable
private fun BarangFormSwitches(
    isFnbBarangJadi: Boolean,
    barang: MutableState<BarangModel>,
    switchModifier: Modifier
) {
    // Stocked / BKP / Aktif / Point pakai [CommonCompactSwitch], disusun mendatar dengan Row+SpaceBetween.
    Row(
        modifier = switchModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For a finished F&B product the switch always shows off, whatever value is stored. The
        // stored stocked value is left unchanged, because the handler below ignores toggles.
        val stockedChecked = if (isFnbBarangJadi) false else barangOf(barang).stocked == 1
        // The key includes isFnbBarangJadi so the lambda is rebuilt when the flag changes.
        // Otherwise it would keep testing the old flag.
        val onStockedChanged = remember(isFnbBarangJadi, barang) {
            { checked: Boolean ->
                if (!isFnbBarangJadi) {
                    // This reads the current barang at click time, so changes made by the other
                    // switches are not overwritten.
                    updateBarang(barang, barangOf(barang).copy(stocked = if (checked) 1 else 0))
                }
            }
        }
        CommonCompactSwitch(
            checked = stockedChecked,
            onCheckedChange = onStockedChanged,
            label = "Stocked",
            tooltip = if (isFnbBarangJadi)
                "Produk Jadi F&B otomatis tidak mengurangi stok"
            else
                "Stok barang dikurangi otomatis saat penjualan"
        )

        // Only 1 counts as checked. Any other stored value shows off, and a toggle writes 0 or 1.
        val bkpChecked = barangOf(barang).bkp == 1
        val onBkpChanged = remember(barang) {
            { checked: Boolean ->
                updateBarang(barang, barangOf(barang).copy(bkp = if (checked) 1 else 0))
            }
        }
        CommonCompactSwitch(
            checked = bkpChecked,
            onCheckedChange = onBkpChanged,
            label = "BKP",
            tooltip = "Barang Kena Pajak — dikenakan PPN saat penjualan"
        )

        val aktifChecked = barangOf(barang).status == 1
        val onAktifChanged = remember(barang) {
            { checked: Boolean ->
                updateBarang(barang, barangOf(barang).copy(status = if (checked) 1 else 0))
            }
        }
        CommonCompactSwitch(
            checked = aktifChecked,
            onCheckedChange = onAktifChanged,
            label = "Aktif",
            tooltip = "Barang aktif dan tampil di daftar transaksi"
        )

        val pointChecked = barangOf(barang).pointEnabled == 1
        val onPointChanged = remember(barang) {
            { checked: Boolean ->
                updateBarang(barang, barangOf(barang).copy(pointEnabled = if (checked) 1 else 0))
            }
        }
        CommonCompactSwitch(
            checked = pointChecked,
            onCheckedChange = onPointChanged,
            label = "Point",
            tooltip = "Barang ini memberi point pelanggan saat dibeli (sama seperti Point Enabled di Salesoft)"
        )
    }
}

// Simpan teks pencarian; jika ada supplier dengan nama yang sama persis, kodenya disimpan ke barang.
private fun onSupplierSearchValueChanged(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    newValue: TextFieldValue
) {
    updateSupplierSearchValue(supplierSearchValue, newValue)
    // The name must match exactly and is case-sensitive, and the first match wins. With no match
    // the previous supplier code stays, so clearing the text does not clear the supplier.
    supplierListOf(listSupplier).firstOrNull { it.nama == newValue.text }?.let {
        updateBarang(barang, barangOf(barang).copy(supplier = it.kode))
    }
}

// Sama seperti [onSupplierSearchValueChanged], dipakai saat nama supplier dipilih.
private fun onSupplierNameSelected(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    newValue: TextFieldValue
) {
    updateSupplierSearchValue(supplierSearchValue, newValue)
    supplierListOf(listSupplier).firstOrNull { it.nama == newValue.text }?.let {
        updateBarang(barang, barangOf(barang).copy(supplier = it.kode))
    }
}

/**
 * Lebar yang mengikuti panjang teks, minimal 120.dp.
 */
private fun textFieldWidth(query: String): Dp {
    val minExpandedWidth = 120.dp
    // Worked example: 8 characters give 8 * 7.5 + 56 = 116, which is under the minimum, so the
    // width is 120.dp. 20 characters give 206.dp.
    val textBasedWidth = query.length * 7.5f + (28f * 2)
    return maxOf(minExpandedWidth, textBasedWidth.dp)
}
