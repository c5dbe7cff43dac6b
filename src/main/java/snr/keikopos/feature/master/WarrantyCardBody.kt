/*
 * Draws one warranty as a compact card. A title row shows the product label and a status badge,
 * detail lines come straight from the entity, and a countdown line is derived from the day count
 * passed in. An action row sits at the bottom. The card remembers nothing, and its only writes are
 * the Edit call to the view model and the two MutableState targets it receives.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.models.v_BarangModel

/**
 * Isi kartu garansi di daftar sempit: barang, status, servis, masa garansi dan [sisaHari] (hari
 * tersisa; 0 = berakhir hari ini, negatif = sudah lewat), lalu Edit, Klaim dan Hapus (Hapus hanya
 * bila boleh menghapus). Klaim dan Hapus hanya mengisi target; dialog layar yang meminta konfirmasi.
 */
@Composable
fun WarrantyCardBody(
    w: WarrantyEntity,
    sisaHari: Long?,
    barang: v_BarangModel?,
    viewModel: WarrantyViewModel,
    klaimTargetState: MutableState<WarrantyEntity?>,
    deleteTargetState: MutableState<WarrantyEntity?>,
) {
    Column(Modifier.padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // listOfNotNull keeps only the non-null parts, so "K01" with product "Kabel" reads
            // "K01 · Kabel", and with barang null only the code shows, with no separator. The
            // weight gives the title the leftover width and pushes the badge to the right edge.
            Text(
                listOfNotNull(w.kodeBarang, barang?.nama).joinToString(" · "),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            BadgeBox(text = w.status, color = warrantyStatusColor(w.status))
        }
        // orEmpty turns a missing service number or date into blank text, so the label still
        // appears with nothing after it.
        Text("Servis: ${w.serviceNoTrx.orEmpty()}", style = MaterialTheme.typography.bodySmall)
        Text("Lama: ${w.lamaGaransi} hari", style = MaterialTheme.typography.bodySmall)
        Text("Mulai ${w.tglMulai.orEmpty()} · Selesai ${w.tglSelesai.orEmpty()}", style = MaterialTheme.typography.bodySmall)
        // A null count drops the line. For -3 it reads "Garansi berakhir 3 hari lalu" in the error
        // color, while 0 and 5 read "Sisa 0 hari" and "Sisa 5 hari" in the primary color.
        sisaHari?.let {
            Text(
                if (it < 0) "Garansi berakhir ${-it} hari lalu" else "Sisa $it hari",
                style = MaterialTheme.typography.bodySmall,
                color = if (it < 0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
            )
        }
        // The note line is drawn even when catatan is null, and then shows only its label.
        Text(
            "Catatan: ${w.catatan.orEmpty()}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { viewModel.openEdit(w) }) { Text("Edit") }
            TextButton(onClick = { klaimTargetState.value = w }) { Text("Klaim") }
            if (CommonAuth.canDeleteWarranty()) {
                TextButton(onClick = { deleteTargetState.value = w }) {
                    Text("Hapus", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
