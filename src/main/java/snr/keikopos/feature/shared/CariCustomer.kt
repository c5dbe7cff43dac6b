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
import snr.keikopos.models.CustomerModel
import snr.keikopos.util.cocokKata

/** Pencari customer aktif (kode atau nama); memilih satu memanggil [onSelect] dengan customer itu. */
@Composable
fun CariCustomer(onClose: () -> Unit = {}, onSelect: (CustomerModel) -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val semua by produceState(emptyList<CustomerModel>(), switcher) {
        value = switcher.customerRepository.getCustomerList().filter { it.isDeleted == 0 }
    }
    var cari by remember { mutableStateOf("") }
    val hasil = semua.filter { cocokKata(arrayOf(it.kode, it.nama), cari) }
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        LocalHeaderSection("Cari Customer", "Pilih customer untuk filter", onClose)
        CustomInput(cari, { cari = it }, label = "Cari customer (kode/nama)", modifier = Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            items(hasil, key = { it.kode }) { x ->
                LocalCompactListItem(x.kode, x.nama, 36.dp, false, { onSelect(x) })
            }
        }
    }
}
