/*
 * Draws one kas bon row: three lines of text built from the row's entity and its remaining amount,
 * with a delete button at the right. Pressing the button hands the entity to hapusTarget through
 * HapusKasBonAction, so this class removes nothing itself. It is called like a composable function
 * and keeps no state of its own apart from the remembered click handler.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.feature.penggajian.formatRibuan
import snr.keikopos.global.CustomIconButton

internal class KasBonBarisContent(
    private val baris: KasBonBaris,
    private val hapusTarget: MutableState<KasBonKaryawanEntity?>
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .padding(12.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left over, so long names wrap instead
            // of pushing the delete button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = baris.entity.namaKaryawan.orEmpty(),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium
                )
                // A null tanggal shows as empty and a null metodeBayar as KAS. The bank is added
                // in parentheses only when it is not blank, so metodeBayar TRANSFER with bank "  "
                // gives "… • TRANSFER" with no parentheses.
                Text(
                    text = "${baris.entity.tanggal.orEmpty()} • ${baris.entity.metodeBayar ?: "KAS"}${baris.entity.bank?.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                // A null jumlah is shown as 0. The sisa value is taken from the row as it is and
                // is not worked out here.
                Text(
                    text = "Bon Rp ${formatRibuan(baris.entity.jumlah ?: 0.0)} • sisa belum dipotong Rp ${formatRibuan(baris.sisa)}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            CustomIconButton(
                icon = Icons.Default.Delete,
                contentDescription = "Hapus",
                onClick = remember(baris) { HapusKasBonAction(baris, hapusTarget) },
                tint = MaterialTheme.colorScheme.error,
                tooltip = "Hapus kas bon"
            )
        }
    }
}
