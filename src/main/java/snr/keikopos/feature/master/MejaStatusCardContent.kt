/*
 * Draws one table card's content as a centered column. Its delete button only stages the deletion:
 * it stores the table in the shared deleteTarget state and raises showDeleteConfirm, leaving the
 * confirmation and the actual delete to whoever reads those states.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.CommonUiDimens

/**
 * Isi kartu meja di grid: nomor, nama, kapasitas, status berwarna [statusColor] dan tombol hapus
 * yang hanya meminta konfirmasi ([deleteTarget] + [showDeleteConfirm]).
 */
@Composable
fun MejaStatusCardContent(
    meja: MejaEntity,
    statusColor: Color,
    deleteTarget: MutableState<MejaEntity?>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingSm), horizontalAlignment = Alignment.CenterHorizontally) {
        // The number and the name are each held to one line so long text does not stretch the
        // card.
        Text(meja.nomor, maxLines = 1)
        Text(meja.nama, maxLines = 1)
        // Capacity gets an "org" suffix, so for example 4 shows as "4 org".
        Text("${meja.kapasitas} org")
        MejaStatusText(meja, statusColor)
        // Both states are set in the same click, so the confirmation opens with this table as its
        // target.
        IconButton(onClick = { deleteTarget.value = meja; showDeleteConfirm.value = true }) {
            Icon(Icons.Default.Delete, "Hapus")
        }
    }
}
