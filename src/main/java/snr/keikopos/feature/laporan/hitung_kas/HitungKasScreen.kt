/*
 * Renders a cash-drawer count screen. All state and saving live in HitungKasViewModel, built from
 * the session and the repository switcher. The cashier is picked from a dropdown only when the
 * view model allows changing the user. Each denomination's count is passed by index to the view
 * model, which supplies the subtotals and grand total. The buttons call the view model to set the
 * modal, save the setoran or print. Results appear through vm.message as a toast at the bottom,
 * and vm.authState drives the authorization dialog.
 */
package snr.keikopos.feature.laporan.hitung_kas

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.transaksi.kas_keluar.DialogOtorisasi
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatCurrency

/**
 * Hitung Kas: jumlah lembar per pecahan uang di laci kasir dan totalnya. Hitungan pertama hari itu
 * di-SET sebagai modal; mengubah modal yang sudah ada perlu izin Editing (atau otorisasi user yang
 * berhak). Hitungan akhir disimpan sebagai setoran dan bisa dicetak ke printer struk.
 */
@Composable
fun HitungKasScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // The view model is rebuilt only when the switcher changes, which drops typed counts. A
    // session change alone keeps the old instance.
    val vm = remember(switcher) { HitungKasViewModel(session, switcher) }

    // The Box lets the toast overlay the bottom of the scrolling column instead of taking space in
    // it.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(title = "Hitung Kas", subtitle = "Hitung uang di laci: SET modal awal, simpan setoran akhir", onBack = onBack)
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // This label is used both to render options and to map the chosen text back to a
                // user, so two users with the same id and name resolve to the first.
                val namaUser: (snr.keikopos.db.entities.UserEntity) -> String = { "${it.userId} - ${it.userName}" }
                if (vm.canChangeUser) {
                    // A matching label sets selectedUser and then reloads that cashier's daily
                    // data. Text that matches no user changes nothing.
                    CustomExposedDropdown(
                        value = vm.selectedUser?.let(namaUser).orEmpty(),
                        label = "Kasir",
                        options = vm.users.map(namaUser),
                        onValueChange = { pilih ->
                            vm.users.firstOrNull { namaUser(it) == pilih }?.let { vm.selectedUser = it; vm.fetchDailyUserData() }
                        },
                        modifier = Modifier.width(260.dp),
                    )
                } else {
                    Text("Kasir: ${vm.selectedUser?.let(namaUser) ?: "-"}", fontWeight = FontWeight.SemiBold)
                }
                // A modal that is empty or does not parse is shown as the formatted 0.0.
                Text(
                    if (vm.isModalSet) "Modal hari ini: ${formatCurrency(vm.modal.toDoubleOrNull() ?: 0.0)}" else "Modal hari ini belum di-SET",
                    style = MaterialTheme.typography.labelLarge,
                )
                Text("Setoran tersimpan: ${formatCurrency(vm.currentSetoran)}", style = MaterialTheme.typography.labelLarge)
            }

            // Pecahan dalam dua kolom: nilai, jumlah lembar, subtotal.
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                // withIndex keeps each denomination's position for onCountChange, and chunked(5)
                // splits columns of five. Ten denominations give two columns, and twelve would
                // give three (5, 5, 2).
                vm.denominations.withIndex().chunked(5).forEach { kolom ->
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        kolom.forEach { (i, d) ->
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Text("Rp ${d.label}", Modifier.width(100.dp))
                                // The raw input text goes to the view model, which does any
                                // parsing.
                                CustomInput(value = d.count, onValueChange = { vm.onCountChange(i, it) }, label = d.label, textAlign = TextAlign.End, modifier = Modifier.width(140.dp))
                                Text(formatCurrency(d.total), Modifier.weight(1f), textAlign = TextAlign.End)
                            }
                        }
                    }
                }
            }

            Text("Total hitung: ${formatCurrency(vm.grandTotal)}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            if (vm.isModalSet) {
                // Only digits and dots are kept, so typing 1,500,000 stores 1500000.
                CustomInput(value = vm.modal, onValueChange = { vm.modal = it.filter { c -> c.isDigit() || c == '.' } }, label = "Modal", modifier = Modifier.width(220.dp))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both actions get an empty completion callback, so the screen does nothing extra
                // when they finish.
                CustomButton(text = "SET MODAL", onClick = { vm.requestSetModal {} }, enabled = !vm.isLoading, fillMaxWidth = false)
                CustomButton(text = "SIMPAN SETORAN", onClick = { vm.setSetoran {} }, enabled = !vm.isLoading, fillMaxWidth = false)
                // print runs directly in the click handler. A thrown error becomes a danger
                // message, with Gagal cetak used when the exception has no message.
                CustomButton(text = "CETAK", onClick = {
                    runCatching { vm.print() }
                        .onSuccess { vm.message = "Hitung kas dicetak" to false }
                        .onFailure { vm.message = (it.message ?: "Gagal cetak") to true }
                }, enabled = !vm.isLoading, fillMaxWidth = false)
            }
        }
        val pesan = vm.message
        // Only a true second flag gives Danger, so a success or a null message uses Success.
        PesanLayar(pesan?.first, if (pesan?.second == true) ToastLevel.Danger else ToastLevel.Success, vm::clearMessage, Modifier.align(Alignment.BottomCenter).fillMaxWidth())
    }
    // The dialog sits outside the Box and appears according to authState, for example when
    // changing an existing modal needs authorization.
    DialogOtorisasi(vm.authState, vm::onUserAuthSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
}
