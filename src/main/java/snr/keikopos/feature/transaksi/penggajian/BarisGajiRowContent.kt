/*
 * Renders one payroll row as a card-like column with a header, four numeric inputs and a totals
 * line. Editable values are read from the BarisGajiUi state, and each edit or delete is handed to
 * a top-level helper together with the view model and that same ui value. The bruto and neto shown
 * at the bottom come from the HitungGaji.Baris argument instead of the ui fields, so they update
 * only when the caller passes in a recomputed baris.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import snr.keikopos.global.CustomIconButton
import snr.keikopos.feature.penggajian.formatRibuan
import snr.keikopos.shared.penggajian.HitungGaji

@Composable
internal fun BarisGajiRowContent(
    baris: HitungGaji.Baris,
    viewModel: GajiViewModel,
    ui: BarisGajiUi,
) {
    Column(Modifier.padding(12.dp).fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the identity text take all width left over, which keeps the delete
            // button pinned to the right edge.
            Column(Modifier.weight(1f)) {
                Text(
                    "${ui.karyawanId} • ${ui.nama}",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // A blank or whitespace-only NIK or NPWP is shown as "-", so an empty npwp renders
                // as "NPWP: -".
                Text(
                    "NIK: ${ui.nik.ifBlank { "-" }} • NPWP: ${ui.npwp.ifBlank { "-" }}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The click hands the whole ui value to hapusBaris along with the view model, and no
            // state is changed inside this composable.
            CustomIconButton(
                icon = Icons.Default.Delete,
                onClick = { hapusBaris(viewModel, ui) },
                contentDescription = "Hapus baris",
                tint = MaterialTheme.colorScheme.error,
                tooltip = "Hapus karyawan ini dari periode",
            )
        }

        Spacer(Modifier.height(8.dp))

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both fields get weight 1f in a row spaced by 8.dp, so they split the width equally;
            // the lambda's it is the edited value forwarded to ubahGajiPokok.
            IsianAngka(
                nilai = ui.gajiPokok,
                label = "Gaji pokok",
                modifier = Modifier.weight(1f),
                onUbah = { ubahGajiPokok(viewModel, ui, it) },
            )
            IsianAngka(
                nilai = ui.tunjangan,
                label = "Tunjangan",
                modifier = Modifier.weight(1f),
                onUbah = { ubahTunjangan(viewModel, ui, it) },
            )
        }

        Spacer(Modifier.height(8.dp))

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            IsianAngka(
                nilai = ui.potongan,
                label = "Potongan",
                modifier = Modifier.weight(1f),
                onUbah = { ubahPotongan(viewModel, ui, it) },
            )
            // The PPh 21 field only shows and forwards a typed value; its tooltip says the figure
            // is entered manually rather than computed.
            IsianAngka(
                nilai = ui.pph21,
                label = "PPh 21 (isi manual)",
                modifier = Modifier.weight(1f),
                tooltip = "Angka PPh 21 dari penghitungan konsultan/e-SPT; aplikasi belum menghitung TER otomatis",
                onUbah = { ubahPph21(viewModel, ui, it) },
            )
        }

        Spacer(Modifier.height(8.dp))

        // Values are formatted by formatRibuan from baris, so an edit above shows here only after
        // a new baris arrives.
        Text(
            "Bruto: Rp ${formatRibuan(baris.bruto)} • Neto: Rp ${formatRibuan(baris.neto)}",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
