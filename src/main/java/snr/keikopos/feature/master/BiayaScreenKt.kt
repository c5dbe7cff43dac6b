package snr.keikopos.feature.master

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.models.BiayaModel

// Search and sort bar, followed by either the desktop data grid or the
// mobile list with a header row.
@Composable
private fun BiayaListSection(
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredBiaya: MutableState<List<BiayaModel>>,
    terapkanBiayaKeForm: (BiayaModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This row only records the search text and the sort choice in the shared state.
            // filteredBiaya is drawn in the order given and is never filtered or sorted here.
            BarisCariUrut(
                isWideScreen = isWideScreen.value,
                opsiUrut = listOf("kode" to "Kode", "nama" to "Nama"),
                urutKey = urutKey.value,
                onUrutKeyChange = { urutKey.value = it },
                urutNaik = urutNaik.value,
                onToggleNaik = { urutNaik.value = it },
                searchContent = { mod ->
                    OutlinedTextField(
                        value = searchText.value,
                        onValueChange = { searchText.value = it },
                        placeholder = { Text("Cari kode atau nama...") },
                        singleLine = true,
                        modifier = mod,
                        shape = RoundedCornerShape(12.dp),
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Cari biaya") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                        ),
                    )
                },
            )
        }
        Spacer(Modifier.height(16.dp))

        // Checked on every recomposition, so the view can switch between grid and list while the
        // screen stays open. Android always gets the list, even when the desktop layout is active.
        val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
        if (gayaDesktop) {
            // Remembered without keys, so the columns and cellText are built once and kept across
            // recompositions; a change to kolomBiaya() shows up only when this section leaves and
            // re-enters composition. Any column key other than "kode" shows nama.
            val gridState = remember {
                DataGridState<BiayaModel>(
                    columns = kolomBiaya(),
                    rowKey = { it.id },
                    cellText = { row, key -> if (key == "kode") row.kode else row.nama },
                )
            }
            // weight(1f) gives the grid the height left under the search bar, so the grid scrolls
            // inside it.
            DesktopDataGrid(
                state = gridState,
                items = filteredBiaya.value,
                modifier = Modifier.fillMaxWidth().weight(1f),
                emptyTitle = "Belum ada biaya",
                emptySubtitle = "Tambahkan jenis biaya lewat form.",
                headerRowHeight = DesktopMetrics.ctlHSm,
                onItemClick = { biaya ->
                    terapkanBiayaKeForm(biaya)
                    if (!isWideScreen.value) showListDialog.value = false
                },
                rowActions = { biaya ->
                    if (!isWideScreen.value) {
                        // The pick button only appears on narrow screens and does the same thing
                        // as tapping the row there.
                        IconButton(onClick = { terapkanBiayaKeForm(biaya); showListDialog.value = false }) {
                            Icon(Icons.Default.Add, contentDescription = "Pilih biaya", tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                },
                emptyIcon = {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
        } else {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The 1:2 weights and the 48dp width must match the row cells below, or the
                // columns drift apart.
                Text("Kode", Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Text("Nama", Modifier.weight(2f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Text("Aksi", Modifier.width(48.dp), fontWeight = FontWeight.Bold, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
            HorizontalDivider()

            // fillMaxSize takes the rest of the column under the header and divider.
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keyed by id, so ids must be unique within filteredBiaya; a duplicate key makes
                // LazyColumn throw.
                itemsIndexed(filteredBiaya.value, key = { _, biaya -> biaya.id }) { _, biaya ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(
                                onClick = {
                                    if (isWideScreen.value) {
                                        terapkanBiayaKeForm(biaya)
                                    } else {
                                        // On narrow screens the list sits in a dialog, so picking
                                        // an item also closes it. On wide screens the dialog flag
                                        // is left as it is.
                                        terapkanBiayaKeForm(biaya)
                                        showListDialog.value = false
                                    }
                                },
                            )
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(biaya.kode, Modifier.weight(1f), fontSize = 12.sp)
                        Text(biaya.nama, Modifier.weight(2f), fontSize = 12.sp)
                        // The 48dp box stays even when it is empty on wide screens, so the cells
                        // line up with the "Aksi" header.
                        Box(Modifier.width(48.dp), contentAlignment = Alignment.Center) {
                            if (!isWideScreen.value) {
                                IconButton(onClick = { terapkanBiayaKeForm(biaya); showListDialog.value = false }) {
                                    Icon(Icons.Default.Add, contentDescription = "Pilih biaya", tint = MaterialTheme.colorScheme.primary)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
