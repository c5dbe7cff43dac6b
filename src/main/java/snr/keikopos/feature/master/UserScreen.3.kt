package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.models.UsersModel

@Composable
private fun UserListSection(
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredUsers: MutableState<List<UsersModel>>,
    terapkanUserKeForm: (UsersModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This row only writes the sort and search state. The rows below render filteredUsers
            // exactly as given and do no filtering or sorting of their own.
            BarisCariUrut(
                wide = isWideScreen.value,
                opsiUrut = listOf("userName" to "Username", "userId" to "User ID", "level" to "Level"),
                urutKey = urutKey.value,
                onUrutKeyChange = { urutKey.value = it },
                urutNaik = urutNaik.value,
                onUrutNaikChange = { urutNaik.value = it },
                searchContent = { modifierCari ->
                    UserSearchField(
                        modifier = modifierCari.testTag("user-search-field"),
                        query = searchText.value,
                        onQueryChange = { searchText.value = it },
                    )
                },
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        // Grid desktop hanya dipakai pada layout desktop di luar Android.
        if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
            // The grid state is remembered without keys, so kolomUser(), keyOf and cellContent are
            // captured once and later recompositions never rebuild them. Only the items passed to
            // DesktopDataGrid change.
            val gridState = remember {
                DataGridState(
                    kolom = kolomUser(),
                    keyOf = { item -> item.userId.orEmpty() },
                    cellContent = { item, colKey ->
                        DataGridNilai(
                            text = when (colKey) {
                                "userId" -> item.userId.orEmpty()
                                "userName" -> item.userName.orEmpty()
                                "level" -> item.level?.name.orEmpty()
                                else -> ""
                            },
                        )
                    },
                )
            }
            // weight(1f) gives the grid the height left in the Column after the search row and
            // spacer.
            DesktopDataGrid<UsersModel>(
                state = gridState,
                items = filteredUsers.value,
                modifier = Modifier.fillMaxWidth().weight(1f),
                emptyTitle = "Belum ada user",
                emptyDescription = "Tambahkan user baru lewat form.",
                onRowInteract = { item ->
                    terapkanUserKeForm(item)
                    if (!isWideScreen.value) showListDialog.value = false
                },
                rowAction = { item ->
                    Button(
                        onClick = {
                            terapkanUserKeForm(item)
                            if (!isWideScreen.value) showListDialog.value = false
                        },
                    ) { Text("Pilih") }
                },
                rowHeight = DesktopMetrics.ctlHSm,
                toolbarExtraContent = { },
            )
        } else {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("User id", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                Text("Username", modifier = Modifier.weight(1.5f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                Text("Level", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodySmall)
                Text("Aksi", modifier = Modifier.width(48.dp), fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            }
            HorizontalDivider()
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Android rows show only "userId | userName" on one line, with no Pilih button and
                // no click handler, even though the header above still lists four columns.
                if (CommonUiDimens.isAndroid()) {
                    itemsIndexed(
                        items = filteredUsers.value,
                        key = { listIndex, user -> "${user.userId}_${listIndex}" },
                    ) { mobileIndex, user ->
                        ZebraListRow(modifier = Modifier.fillMaxWidth(), index = mobileIndex) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 6.dp, horizontal = 4.dp),
                                horizontalArrangement = Arrangement.SpaceBetween,
                            ) {
                                Text(
                                    text = "${user.userId ?: ""} | ${user.userName ?: ""}",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                            HorizontalDivider()
                        }
                    }
                } else {
                    items(
                        items = filteredUsers.value,
                        key = { user -> user.userId ?: "" },
                    ) { user ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The column weights 1, 1.5 and 1 mirror the header row so the cells
                            // line up under their titles.
                            Text(
                                user.userId ?: "",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                user.userName ?: "",
                                modifier = Modifier.weight(1.5f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                user.level?.name ?: "",
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.Center,
                            ) {
                                Button(
                                    onClick = {
                                        terapkanUserKeForm(user)
                                        if (!isWideScreen.value) showListDialog.value = false
                                    },
                                ) { Text("Pilih") }
                            }
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}
