package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import snr.keikopos.feature.laporan.pajak.SetoranPajak
import snr.keikopos.feature.shared.CariAkun

// Account picker sheet of the tax deposit screen and the helpers that update the deposit form
// when an account is chosen.
// Declared with the rest of the screen:
//   private fun uang(v: Double): String
@Composable
private fun ColumnScope.CariAkunSheet(cariAkunTerbuka: MutableState<Boolean>, form: MutableState<FormSetor?>) {
    // Both dismissing and picking an account close the sheet.
    CariAkun({ cariAkunTerbuka.setCariAkunTerbuka(false) }, { kode, nama ->
        cariAkunTerbuka.setCariAkunTerbuka(false)
        val f = form.readForm()
        // When no form is open the choice is dropped and the form stays null; otherwise only kode
        // and nama change and the other fields are kept.
        form.writeForm(f?.copy(kode = kode, nama = nama))
    })
}

private fun MutableState<FormSetor?>.readForm(): FormSetor? = this.value

private fun MutableState<FormSetor?>.writeForm(value: FormSetor?) {
    this.value = value
}

private fun MutableState<Boolean>.setCariAkunTerbuka(value: Boolean) {
    this.value = value
}

// Text shown for one deposit in the obligation card: its amount formatted as money.
private fun jumlahSetoran(setoran: SetoranPajak): CharSequence = uang(setoran.jumlah)
