package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGrid
import snr.keikopos.global.desktop.DataGridToolbar
import snr.keikopos.models.EDCModel

@Composable
fun EDCScreen(onBack: () -> Unit) {
    // The list switches to the DataGrid layout only when the window is wider than 800; at exactly
    // 800 the narrow list is used.
    val isWideScreen by rememberUpdatedState(rememberDesktopWindowWidth() > 800)

    val formNoRek = rememberSaveable { mutableStateOf("") }
    val formNamaBank = rememberSaveable { mutableStateOf("") }
    val formRekTujuan = rememberSaveable { mutableStateOf("") }
    val formNamaRekTujuan = rememberSaveable { mutableStateOf("") }
    val formFeePersen = rememberSaveable { mutableStateOf("") }
    val formStatus = rememberSaveable { mutableStateOf(EdcRegistryStatus.ACTIVE) }
    val editingId = rememberSaveable { mutableStateOf<String?>(null) }
    // Held with remember rather than rememberSaveable, so the list starts empty again after
    // recreation until it is filled from outside this block.
    var filteredEDC by remember { mutableStateOf<List<EDCModel>>(emptyList()) }
    var searchText by rememberSaveable { mutableStateOf("") }
    // The default sort key must match one of the keys in edcKolomUrut, or no column starts out as
    // the sort column.
    var urutKey by rememberSaveable { mutableStateOf("bankTujuan") }
    var urutNaik by rememberSaveable { mutableStateOf(true) }
    var showListDialog by rememberSaveable { mutableStateOf(false) }
    val msg = remember { mutableStateOf<String?>(null) }

    // The same column list drives both the toolbar's sort choices and the grid columns, so their
    // keys always agree.
    val kolomUrut = edcKolomUrut()

    // Loads one entry into the form and sets editingId, so later edits apply to that entry. The
    // fee is stored per mille and shown as a percent. The status is normalized, so unknown values
    // still map to a known option. Any earlier message is cleared.
    val terapkanEdcKeForm: (EDCModel) -> Unit = { edc ->
        editingId.value = edc.id
        formNoRek.value = edc.accountId
        formNamaBank.value = edc.namaBankTujuan
        formRekTujuan.value = edc.rekBankTujuan
        formNamaRekTujuan.value = edc.namaRekTujuan
        formFeePersen.value = EdcRegistryFormat.feePercent(edc.feePermil)
        formStatus.value = EdcRegistryStatus.normalize(edc.status)
        msg.value = null
    }

    @Composable
    fun EDCListSection() {
        CustomCard {
            DataGridToolbar(
                kolom = kolomUrut,
                urutKey = urutKey,
                onUrutKeyChange = { urutKey = it },
                urutNaik = urutNaik,
                onUrutNaikChange = { urutNaik = it },
                search = { mod ->
                    CustomInput(
                        value = searchText,
                        onValueChange = { searchText = it },
                        label = "Cari Daftar EDC",
                        modifier = mod,
                        placeholder = "No Account atau Bank...",
                        trailingIcon = { Icon(imageVector = Icons.Default.Search, contentDescription = "Cari") },
                        tooltip = "Cari EDC berdasarkan nomor rekening atau bank",
                    )
                },
            )
            if (isWideScreen) {
                // Rows are keyed by id, so ids must be unique within filteredEDC.
                DataGrid(
                    items = filteredEDC,
                    kolom = kolomUrut,
                    keyOf = { it.id },
                    nilai = { item, key -> nilaiEdc(item, key) },
                    onRowClick = {
                        terapkanEdcKeForm(it)
                        if (!isWideScreen) showListDialog = false
                    },
                    actions = { item ->
                        CustomIconButton(
                            icon = Icons.Default.Edit,
                            onClick = {
                                terapkanEdcKeForm(item)
                                if (!isWideScreen) showListDialog = false
                            },
                            contentDescription = "Edit EDC",
                            color = MaterialTheme.colorScheme.secondary,
                            buttonSize = DesktopMetrics.ctlHSm,
                            tooltip = "Buka EDC ini di form",
                        )
                    },
                )
            } else {
                LazyColumn(modifier = Modifier.fillMaxWidth()) {
                    items(filteredEDC) { item ->
                        // Picking an entry fills the form; on narrow screens the list dialog closes.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    terapkanEdcKeForm(item)
                                    if (!isWideScreen) showListDialog = false
                                }
                                .padding(8.dp),
                        ) {
                            Text(item.namaBankTujuan, style = MaterialTheme.typography.bodyMedium)
                            Text(item.rekBankTujuan, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // The hint is added after the items block, so on narrow screens it appears
                    // only when there are no entries.
                    if (filteredEDC.isEmpty()) {
                        item {
                            Text("Belum ada daftar EDC. Tambah No Account, Bank Tujuan, dan No Rek Tujuan.", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }

    EDCListSection()
}

/**
 * Each pair is a sort or column key and its header label. nilaiEdc must recognise every key except
 * "aksi", which holds the row actions.
 */
private fun edcKolomUrut(): List<Pair<String, String>> = listOf(
    "aksi" to "Aksi",
    "rekNo" to "No EDC",
    "bankTujuan" to "Bank Tujuan",
    "rekTujuan" to "No Rek Tujuan",
    "noAccount" to "No Account",
    "status" to "Status",
    "namaTujuan" to "Nama Rek Tujuan",
    "fee" to "Fee Trx (%)",
    "terpakai" to "Terakhir Pemakaian",
)
