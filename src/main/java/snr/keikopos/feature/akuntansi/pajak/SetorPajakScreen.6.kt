package snr.keikopos.feature.akuntansi.pajak

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SaldoAkunRepository
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpOutlinedButton
import snr.keikopos.ui2.components.WinUiTextBox

// Body of the tax-deposit sheet: date, amount, tax account, cash/bank source, NTPN and notes
// fields, and the save and cancel buttons. Shows nothing while no form is open.
@Composable
private fun ColumnScope.SetorPajakSheetContent(
    form: MutableState<FormSetor?>,
    focusManager: FocusManager,
    fJumlah: FocusRequester,
    fNtpn: FocusRequester,
    periode: MutableState<Periode>,
    cariAkunTerbuka: MutableState<Boolean>,
    daftarKasBank: MutableState<List<String>>,
    scope: CoroutineScope,
    saldoAkunRepo: SaldoAkunRepository,
    sessionManager: SessionManager,
    switcher: RepositorySwitcher,
    pesan: MutableState<String?>,
    tingkatPesan: MutableState<NotifTipe?>,
    muatUlang: MutableIntState,
) {
    // Holds until the form is reset to null, for example by Batal. Each field below writes back
    // s.copy(...) of this snapshot, so one edit replaces the whole FormSetor and relies on the
    // recomposition it triggers to hand the next edit a fresh s.
    val s = form.value ?: return
    Column(
        modifier = Modifier.padding(CommonUiDimens.spacingLg),
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Setor ${s.jenis.label} · masa ${periode.value.label}",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        // Journal preview: debit the chosen tax account, credit cash/bank. Blank code or name
        // shows a placeholder. Saving here posts no journal; the note tells the user to run Proses
        // Jurnal afterwards.
        Text(
            "Jurnal: D ${s.akunKode.ifBlank { "?" }} ${s.akunNama.ifBlank { "(akun pajak)" }} / K Kas-Bank — jalankan Proses Jurnal setelah ini.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        CustomDateInput(
            value = s.tanggal,
            onChange = { form.value = s.copy(tanggal = it) },
            label = "Tanggal setor",
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
        )
        WinUiTextBox(
            value = s.jumlah,
            onChange = { form.value = s.copy(jumlah = it) },
            label = "Jumlah setor",
            numeric = true,
            focusRequester = fJumlah,
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A blank akunKode counts as no account chosen, whatever akunNama holds.
            Text(
                "Akun pajak: " + if (s.akunKode.isBlank()) "belum dipilih" else "${s.akunKode} · ${s.akunNama.ifBlank { "(tanpa nama)" }}",
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.fillMaxWidth(0.8f),
            )
            // Only raises the flag that opens the account search; this button writes nothing to
            // the form.
            ErpOutlinedButton(text = "Pilih", onClick = { cariAkunTerbuka.value = true }, compact = true)
        }
        // The options come straight from daftarKasBank, so an empty list leaves no source to pick.
        val kasBankOptions = daftarKasBank.value
        CustomExposedDropdown(
            value = s.kasBank,
            label = "Kas/Bank sumber setoran",
            options = kasBankOptions,
            onChange = { form.value = s.copy(kasBank = it) },
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
        )
        WinUiTextBox(
            value = s.ntpn,
            onChange = { form.value = s.copy(ntpn = it) },
            label = "NTPN / nomor bukti setor (opsional)",
            focusRequester = fNtpn,
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier.fillMaxWidth(),
        )
        WinUiTextBox(
            value = s.catatan,
            onChange = { form.value = s.copy(catatan = it) },
            label = "Catatan (opsional)",
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) },
            modifier = Modifier.fillMaxWidth(),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.Top,
        ) {
            // Save needs the period and muatUlang as well as the form and message state.
            ErpButton(
                "Simpan setoran",
                onClick = { simpanSetoran(scope, form, pesan, tingkatPesan, periode, saldoAkunRepo, sessionManager, switcher, muatUlang) },
            )
            // Clearing the form also empties this sheet, because the content returns early on
            // null.
            ErpOutlinedButton(
                "Batal",
                onClick = { form.value = null },
            )
        }
    }
}
