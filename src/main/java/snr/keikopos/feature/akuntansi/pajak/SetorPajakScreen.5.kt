package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomToastSnackbar

// Card content listing the tax deposits recorded for the selected period.
@Composable
private fun ColumnScope.SetoranColumn(periodeState: MutableState<PeriodeSetor>, setoranState: MutableState<List<SetoranPajak>>) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
        Text("Setoran tercatat pada masa ${periodeState.value.kunci}", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        // sortedBy returns a new list, so the order kept in setoranState is untouched; the sort is
        // stable, so deposits with equal tanggal keep their stored order.
        setoranState.value.sortedBy { it.tanggal }.forEach { setoran ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // The NTPN part is appended only when ntpn has non-whitespace text, so a blank
                // value leaves no trailing separator.
                Text("${setoran.tanggal} · ${setoran.jenis.label}" + if (setoran.ntpn.isBlank()) "" else " · NTPN ${setoran.ntpn}", style = MaterialTheme.typography.bodySmall)
                Text(uang(setoran.jumlah), fontWeight = FontWeight.Medium, style = MaterialTheme.typography.bodySmall)
            }
        }
        Text("No. jurnal tercatat di Jurnal Umum/Buku Besar dengan keterangan \"Setor Pajak … ${periodeState.value.kunci}\".", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun SetoranSnackbar(tingkatPesanState: MutableState<ToastLevel>, data: SnackbarData) {
    // The toast level is read on each recomposition, so styling follows the current level.
    CustomToastSnackbar(data, tingkatPesanState.value)
}

// Each of these replaces a single field of the deposit form with the edited text.
private fun updateJumlah(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    // The copy is built from f, not formState.value, so f must be the current form or other
    // pending edits are overwritten. Text is stored raw, with no parsing.
    formState.value = f.copy(jumlah = nilai)
}

private fun updateJenis(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(jenis = nilai)
}

private fun updateIdRekeningBank(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(idRekeningBank = nilai)
}

private fun updateIdCoaDebetPph(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(idCoaDebetPph = nilai)
}

private fun updateCatatan(f: FormSetor, formState: MutableState<FormSetor>, nilai: String) {
    formState.value = f.copy(catatan = nilai)
}
