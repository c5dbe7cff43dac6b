package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridKolom
import snr.keikopos.global.desktop.DataGridToolbar
import snr.keikopos.global.desktop.DataGridUnda
import snr.keikopos.models.UsersModel

/**
 * Shows the user list as a sortable grid or a plain list. It only writes searchText, urutKey,
 * urutNaik and showListDialog and never changes filteredUsers, so that list must be updated from
 * outside for search to take effect.
 */
@Composable
private fun UserListSection(
    modifier: Modifier,
    listUsers: List<UsersModel>,
    filteredUsers: MutableState<List<UsersModel>>,
    isWideScreen: State<Boolean>,
    terapkanUserKeForm: (UsersModel) -> Unit,
    searchText: MutableState<String>,
    showListDialog: MutableState<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    opsiUrut: List<Pair<String, String>>
) {
    // Built once per composition with no keys. The widths 0.22 + 0.40 + 0.25 + 0.13 add up to 1.0.
    val kolomUser = remember {
        listOf(
            DataGridKolom<UsersModel>("id", "ID", 0.22f),
            DataGridKolom<UsersModel>("nama", "Nama", 0.40f),
            DataGridKolom<UsersModel>("role", "Role", 0.25f),
            DataGridKolom<UsersModel>("aksi", "Aksi", 0.13f, isNumeric = true)
        )
    }

    Column(modifier = modifier.fillMaxHeight()) {
        // Shows the matches against the total, for example "3/10" when a search keeps 3 of 10
        // users.
        Text(
            text = "Daftar User  (${filteredUsers.value.size}/${listUsers.size})",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // Sort controls plus a search slot; the toolbar supplies the modifier for the search field
        DataGridToolbar(
            opsiUrut = opsiUrut,
            urutKey = urutKey.value,
            onUrutKeyChange = { urutKey.value = it },
            urutNaik = urutNaik.value,
            onUrutNaikChange = { urutNaik.value = it },
            pencarian = { mod ->
                CustomInput(
                    value = searchText.value,
                    onValueChange = { searchText.value = it },
                    label = "Cari Daftar User",
                    modifier = mod,
                    placeholder = "User id atau nama...",
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "cari",
                            tint = Color.Gray
                        )
                    },
                    tooltipText = "Cari user berdasarkan ID atau nama"
                )
            }
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The sort key and direction only reach the grid. The narrow list shows filteredUsers in
        // the order it is given.
        if (isWideScreen.value) {
            DataGridUnda<UsersModel>(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                data = filteredUsers.value,
                columns = kolomUser,
                keyOf = { it.id },
                sortValueOf = { item, key -> nilaiUser(item, key) },
                sortKey = urutKey.value,
                sortAscending = urutNaik.value,
                onRowClick = {
                    terapkanUserKeForm(it)
                    if (!isWideScreen.value) showListDialog.value = false
                },
                rowActions = { item ->
                    CustomIconButton(
                        icon = Icons.Default.Edit,
                        onClick = {
                            terapkanUserKeForm(item)
                            if (!isWideScreen.value) showListDialog.value = false
                        },
                        contentDesc = "Edit user",
                        tint = MaterialTheme.colorScheme.secondary,
                        size = DesktopMetrics.ctlHSm,
                        tooltipText = "Buka user ini di form"
                    )
                }
            )
        } else {
            // weight(1f) makes the list fill the height left under the title and toolbar inside
            // the fillMaxHeight column.
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                items(filteredUsers.value) { user ->
                    ListItem(
                        headlineContent = { Text(user.nama) },
                        supportingContent = { Text(user.id) },
                        modifier = Modifier.clickable {
                            terapkanUserKeForm(user)
                            // The form is filled before the dialog closes. isWideScreen is read at
                            // click time, so a layout change after composition still counts.
                            if (!isWideScreen.value) showListDialog.value = false
                        }
                    )
                }
                // The empty message is placed inside the list so it takes the same weighted space.
                if (filteredUsers.value.isEmpty()) {
                    item { Text("Tidak ada data user") }
                }
            }
        }
    }
}
