/*
 * Shows a searchable account list. Accounts are read once from the CoA repository of the current
 * switcher and filtered by the search text on each recomposition. They appear in a height-capped
 * lazy list whose rows report the chosen code and name.
 */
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
import kotlinx.coroutines.flow.first
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalCompactListItem
import snr.keikopos.global.LocalHeaderSection

/** Pencari akun CoA aktif (kode atau nama); memilih satu memanggil [onPilih] dengan kode dan namanya. */
@Composable
fun CariAkun(onClose: () -> Unit = {}, onPilih: (String, String) -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // Only the first emission of the account flow is taken, so accounts changed after loading do
    // not appear until the switcher changes. Rows whose isDeleted is not 0 are dropped.
    val semua by produceState(emptyList<AkunEntity>(), switcher) {
        value = switcher.coARepository.getAllAkun().first().filter { it.isDeleted == 0 }
    }
    var cari by remember { mutableStateOf("") }
    // The code match is a case-sensitive substring, and the name match ignores case; blank text
    // keeps every account.
    val hasil = semua.filter { cari.isBlank() || it.kodeAkun.contains(cari.trim()) || it.nama.contains(cari.trim(), ignoreCase = true) }
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        LocalHeaderSection("Cari Akun", "Pilih akun CoA", onClose)
        CustomInput(cari, { cari = it }, label = "Cari akun (kode/nama)", modifier = Modifier.fillMaxWidth())
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            // kodeAkun is the lazy-list key, so each code must occur only once in the list.
            items(hasil, key = { it.kodeAkun }) { akun ->
                LocalCompactListItem(akun.kodeAkun, akun.nama, 36.dp, false, { onPilih(akun.kodeAkun, akun.nama) })
            }
        }
    }
}
