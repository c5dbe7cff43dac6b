/*
 * Shows sales notes as a searchable list with one row per JualHeadModel. Each row has a click
 * action, an optional "Hapus" button and an expandable "Rincian" section. The search text lives in
 * local state and is forwarded through onSearchQueryChange on every keystroke. Filtering by note
 * number and customer name happens locally with cocokKata. Detail lines come from expandedDetails.
 * Missing ones are requested through onExpand, and rows are shown open according to a local set of
 * ids. Every callback receives the note's position in the unfiltered transactions list.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.util.cocokKata

/**
 * Daftar nota (pending atau riwayat): satu baris per nota, klik membuka nota ([onEditPending],
 * atau [onShowDetail] bila tidak ada), "Rincian" membuka baris-barisnya dari [expandedDetails]
 * (yang belum ada diminta lewat [onExpand]), "Hapus" memanggil [onDelete]. [searchQuery] menyaring
 * nomor dan customer. Indeks yang diteruskan adalah indeks di [transactions].
 */
@Composable
fun PenjualanHistoryList(
    transactions: List<JualHeadModel>,
    onShowDetail: (Int) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    onEditPending: ((Int) -> Unit)? = null,
    onDelete: ((Int) -> Unit)? = null,
    isServerNode: Boolean = false,
    selectedDate: String? = "",
    dateOptions: List<String>? = emptyList(),
    onDateChange: ((String) -> Unit)? = {},
    startDate: String? = "",
    endDate: String? = "",
    onStartDateChange: ((String) -> Unit)? = {},
    onEndDateChange: ((String) -> Unit)? = {},
    searchQuery: String? = "",
    onSearchQueryChange: ((String) -> Unit)? = {},
    searchCategory: String? = "",
    onSearchCategoryChange: ((String) -> Unit)? = {},
    searchCategories: List<String>? = emptyList(),
    expandedDetails: Map<String, List<JualDetailModel>>? = emptyMap(),
    onExpand: ((String) -> Unit)? = {},
) {
    // remember has no key, so searchQuery only seeds the field once. Later changes from the caller
    // do not reset the typed text.
    var cari by remember { mutableStateOf(searchQuery.orEmpty()) }
    // Open rows are held as a set of ids, so several rows can be expanded at the same time.
    var terbuka by remember { mutableStateOf(emptySet<String>()) }
    val rincian = expandedDetails.orEmpty()
    Column(modifier) {
        CustomInput(cari, { cari = it; onSearchQueryChange?.invoke(it) }, label = "Cari nomor / customer", modifier = Modifier.fillMaxWidth())
        // This message depends only on the unfiltered list. A search that matches nothing shows an
        // empty list without it.
        if (transactions.isEmpty()) Text("Tidak ada transaksi.", Modifier.padding(vertical = 8.dp))
        // withIndex runs before filtering so each row keeps its original index. For example, if
        // only the third note matches, its actions receive 2.
        val tampil = transactions.withIndex().filter { (_, h) -> cocokKata(arrayOf(h.noTrx, h.namaCustomer), cari) }
        LazyColumn(Modifier.fillMaxWidth()) {
            // Rows are keyed by note id, so ids must be unique. A LazyColumn rejects duplicate
            // keys.
            items(tampil, key = { it.value.id }) { (i, h) ->
                val baris = rincian[h.id]
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // Null parts are dropped by listOfNotNull. The item count appears only once
                    // the row's details are in the map. A missing customer shows as "UMUM".
                    Text(
                        listOfNotNull(h.noTrx, h.tanggal, h.namaCustomer ?: "UMUM", baris?.let { "${it.size} item" }, formatCurrency(h.total))
                            .joinToString(" · "),
                        Modifier.weight(1f).clickable { (onEditPending ?: onShowDetail)(i) }.padding(vertical = 6.dp),
                    )
                    // Details are requested only when the map has no entry for this row, but the
                    // open state toggles on every press. A row opened before its details arrive
                    // shows nothing until the map is updated.
                    TextButton(onClick = {
                        if (baris == null) onExpand?.invoke(h.id)
                        terbuka = if (h.id in terbuka) terbuka - h.id else terbuka + h.id
                    }) { Text("Rincian") }
                    // The delete button is rendered only when onDelete is supplied.
                    onDelete?.let { hapus -> TextButton(onClick = { hapus(i) }) { Text("Hapus") } }
                }
                // Each detail line is printed through its toString.
                if (h.id in terbuka) baris?.forEach { d -> Text("    $d", style = MaterialTheme.typography.bodySmall) }
                HorizontalDivider()
            }
        }
    }
}
