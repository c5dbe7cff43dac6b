/*
 * Draws one employee card for the narrow-screen list. Tapping the card hands the employee to
 * viewModel.openEdit. The delete icon only passes the employee to onMintaHapus, leaving
 * confirmation and deletion to the caller.
 */
package snr.keikopos.feature.master.karyawan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatNumber

/** Kartu satu karyawan di daftar layar sempit: klik untuk mengubah, ikon hapus minta konfirmasi. */
@Composable
internal fun KaryawanRow(k: KaryawanEntity, viewModel: KaryawanViewModel, onMintaHapus: (KaryawanEntity) -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { viewModel.openEdit(k) }) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("${k.id} • ${k.nama}", fontWeight = FontWeight.SemiBold)
                // A null jabatan or telepon is left out, so one value shows alone, and both null
                // give an empty line.
                Text(
                    listOfNotNull(k.jabatan, k.telepon).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                )
                // A null salary shows as zero and a null aktif counts as active; any value other
                // than 1 shows Nonaktif.
                Text(
                    "Gaji pokok ${formatNumber(k.gajiPokok ?: 0.0)} · ${if ((k.aktif ?: 1) == 1) "Aktif" else "Nonaktif"}",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            CustomIconButton(
                icon = Icons.Default.Delete,
                onClick = { onMintaHapus(k) },
                contentDescription = "Hapus karyawan",
                tint = MaterialTheme.colorScheme.error,
            )
        }
    }
}
