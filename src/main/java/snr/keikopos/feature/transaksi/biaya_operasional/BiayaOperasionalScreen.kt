/*
 * Draws the operating-expense entry form and its history list on top of a
 * BiayaOperasionalViewModel, which holds all form and history state. Each field edit and button
 * calls a view-model method, and the screen redraws from vm.state. The only state kept here is
 * whether the expense search sheet is open. Rows in the history can be loaded into the form or
 * deleted; both go through the view model's authorization check, whose dialog is drawn at the end.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.transaksi.kas_keluar.BarisRiwayat
import snr.keikopos.feature.transaksi.kas_keluar.DialogOtorisasi
import snr.keikopos.feature.transaksi.kas_keluar.InputAngka
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.feature.transaksi.kas_keluar.RiwayatDokumen
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.KeikoIcons
import snr.keikopos.feature.shared.CariBiaya
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency

/**
 * Biaya Operasional: biaya dari CoA kategori BIAYA, dibayar tunai dan/atau non tunai lewat bank;
 * dijurnal debet biaya, kredit kas/bank. Riwayat per periode untuk diubah atau dihapus.
 */
@Composable
fun BiayaOperasionalScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // The second lambda passes the view model's dispose, which cancels its coroutine scope; when
    // the call yields null, the screen draws nothing.
    val vm = rememberViewModelLayar(switcher, { it.dispose() }) { BiayaOperasionalViewModel(switcher, session) } ?: return
    val s = vm.state
    val t = s.biayaTrx
    // Key for the two split fields. Unlike the Jumlah field, which is keyed by t.id only, this key
    // also changes when Non Tunai is toggled, and that is when the view model itself rewrites
    // tunai and nonTunai.
    val kunci = t.id to s.isCardPayment
    var cariBiaya by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(title = "Biaya Operasional", subtitle = "No. ${t.noTrx}", onBack = onBack, actions = { HelpButton("Biaya Operasional") })
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Read-only: the biaya can only be set through the search icon. It shows as "kode
                // - nama", or blank when none is chosen yet.
                CustomInput(
                    value = if (t.kodeBiaya.isBlank()) "" else "${t.kodeBiaya} - ${t.namaBiaya}",
                    onValueChange = {},
                    label = "Biaya",
                    modifier = Modifier.width(320.dp),
                    readOnly = true,
                    trailingIcon = { CustomIconButton(icon = KeikoIcons.Search, onClick = { cariBiaya = true }, contentDescription = "Pilih biaya") },
                )
                // While Non Tunai is off, each change here is also copied into tunai.
                InputAngka(t.id, t.jumlah, "Jumlah", vm::onJumlahChanged, Modifier.width(180.dp))
                Checkbox(checked = s.isCardPayment, onCheckedChange = vm::onCardPaymentChanged)
                Text("Non Tunai")
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Cash mode shows tunai as text only, because onJumlahChanged keeps it equal to
                // jumlah; card mode lets both parts and the bank be edited.
                if (s.isCardPayment) {
                    InputAngka(kunci, t.tunai, "Tunai", vm::onTunaiChanged, Modifier.width(180.dp))
                    InputAngka(kunci, t.nonTunai, "Non Tunai", vm::onNonTunaiChanged, Modifier.width(180.dp))
                    // Bank options come from the list loaded when the view model starts; the list
                    // stays empty if that load failed.
                    CustomExposedDropdown(value = t.bank.orEmpty(), label = "Bank", options = vm.daftarBank, onValueChange = vm::onBankChanged, modifier = Modifier.width(260.dp))
                } else {
                    Text("Tunai ${formatCurrency(t.tunai)}")
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(value = t.keterangan, onValueChange = vm::onKeteranganChanged, label = "Keterangan", modifier = Modifier.weight(1f))
                // Disabled while a save runs; saveTransaction also returns early in that case.
                CustomButton(text = "SIMPAN", onClick = vm::saveTransaction, enabled = !s.isSaving, isLoading = s.isSaving, fillMaxWidth = false)
                OutlinedButton(onClick = vm::newTransaction) { Text("BARU") }
            }
            // The edit and delete callbacks receive only the row id and look it up in the current
            // page list; an id not found there does nothing.
            RiwayatDokumen(
                "Biaya", s.historyList.map { BarisRiwayat(it.id, it.noTrx, it.tanggal, "${it.kodeBiaya} - ${it.namaBiaya}", it.jumlah, it.keterangan) },
                s.totalSum, s.historyDateFilter, s.historyDateOptions, s.historyStartDate, s.historyEndDate, s.searchTerm, s.currentPage, s.totalPages,
                vm::onDateFilterChanged, vm::onStartDateChanged, vm::onEndDateChanged, vm::onSearchTermChanged, vm::onPageChange,
                { id -> s.historyList.firstOrNull { it.id == id }?.let(vm::editTransaction) },
                { id -> s.historyList.firstOrNull { it.id == id }?.let(vm::deleteHistory) },
                Modifier.fillMaxWidth().weight(1f),
            )
        }
        PesanLayar(s.toastMessage, s.toastLevel, vm::consumeToast, Modifier.align(Alignment.BottomCenter))
    }
    // Pencari biaya (CoA kategori BIAYA); memilih satu mengisi biaya transaksi.
    CommonResponsiveSheet(isVisible = cariBiaya, onDismiss = { cariBiaya = false }) {
        // Choosing an expense fills the form and moves focus to the amount, then closes the sheet.
        CariBiaya(onClose = { cariBiaya = false }, onItemClick = { vm.onBiayaSelected(it); cariBiaya = false })
    }
    // Each step of the authorization dialog maps to a view-model call; the pending edit or delete
    // runs only after confirmAuth accepts the password.
    DialogOtorisasi(s.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
}
