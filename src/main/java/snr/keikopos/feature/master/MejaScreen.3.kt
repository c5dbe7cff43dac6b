package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomOutlinedButton

// Content of the delete confirmation sheet: title, the table's number, and the delete and cancel buttons.
@Composable
private fun ColumnScope.MejaDeleteSheetContent(
    deleteTarget: MutableState<MejaEntity?>,
    scope: CoroutineScope,
    mejaDao: MejaDao,
    loadData: suspend () -> Unit,
    showDeleteConfirm: MutableState<Boolean>
) {
    // The padding sits on an inner Column, so it stays inside the sheet's own ColumnScope.
    Column(modifier = Modifier.padding(CommonUiDimens.spacingLg)) {
        Text("Hapus Meja?", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        // When no target is set, the safe call makes the message show "null" in place of a number.
        Text("Meja nomor ${getDeleteTarget(deleteTarget)?.nomor} akan dihapus.")
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomButton("Hapus", {
                // The delete runs in a coroutine because the DAO call and loadData are suspend
                // functions; the click handler itself returns at once, so the sheet stays open
                // until deleteMeja finishes.
                scope.launch {
                    deleteMeja(deleteTarget, mejaDao, loadData, showDeleteConfirm)
                }
            }, variant = CustomButtonVariant.Danger, containerColor = MaterialTheme.colorScheme.error)
            CustomOutlinedButton("Batal", {
                setDeleteConfirmVisible(showDeleteConfirm, false)
                // Cancel closes the sheet first and then clears the target, so a later open starts
                // with no table selected.
                setDeleteTarget(deleteTarget, null)
            })
        }
    }
}
