/*
 * Lays out the receivable-payment screen as a thin view: everything shown is read from the view
 * model's state, and every input is passed straight to one of its methods. The left column builds
 * the list of payment rows (customer, then an unpaid invoice, amount, TAMBAH), then method, note
 * and SIMPAN. The right column shows the paged, filterable history, and a toast and an
 * authorization dialog sit over both. The view model comes from rememberViewModelLayar, which is
 * handed dispose as the callback for it.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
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
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatCurrency

/** Cara terima piutang: TUNAI ke kas, TRANSFER ke bank. */
private val METODE_TERIMA_PIUTANG = listOf("TUNAI", "TRANSFER")

/**
 * Penerimaan Piutang: pilih customer, terima pembayaran faktur-faktur penjualan yang belum lunas
 * (satu baris per faktur), simpan; saldo piutang customer turun sebesar yang diterima. Riwayat per
 * periode bisa dihapus.
 */
@Composable
fun PenerimaanPiutangScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // When rememberViewModelLayar yields null, the composable returns early and draws nothing on
    // this pass.
    val vm = rememberViewModelLayar(switcher, { it.dispose() }) { PenerimaanPiutangViewModel(switcher, session) } ?: return
    val s = vm.state
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(title = "Penerimaan Piutang", subtitle = "Terima pembayaran piutang customer", onBack = onBack, actions = { HelpButton("Penerimaan Piutang") })
            Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Options and the shown value use the same "kode - nama" text, and a pick is
                    // mapped back by comparing that text. A missing nama becomes empty on both
                    // sides, and if two customers give the same text, the first in the list is
                    // chosen.
                    CustomExposedDropdown(
                        value = s.selectedCustomer?.let { "${it.kode} - ${it.nama.orEmpty()}" }.orEmpty(),
                        label = "Customer",
                        options = vm.customers.map { "${it.kode} - ${it.nama.orEmpty()}" },
                        onValueChange = { v -> vm.customers.firstOrNull { v == "${it.kode} - ${it.nama.orEmpty()}" }?.let(vm::onCustomerSelected) },
                        contentDescription = "Pilih customer",
                    )
                    Text("Saldo piutang: ${formatCurrency(s.saldoAwal)} · setelah diterima: ${formatCurrency(s.saldoAkhir)}", fontWeight = FontWeight.SemiBold)
                    // Only invoices whose sisaFaktur is above zero are offered. Each option starts
                    // with noTrx followed by " · ", and the pick is found again by that prefix, so
                    // the appended remaining amount takes no part in the match.
                    CustomExposedDropdown(
                        value = s.selectedFaktur?.noTrx.orEmpty(),
                        label = "Faktur belum lunas",
                        options = s.listFaktur.filter { vm.sisaFaktur(it) > 0.0 }.map { "${it.noTrx} · sisa ${formatCurrency(vm.sisaFaktur(it))}" },
                        onValueChange = { v -> s.listFaktur.firstOrNull { v.startsWith("${it.noTrx} · ") }?.let(vm::onFakturSelected) },
                        contentDescription = "Pilih faktur",
                    )
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The first argument follows the selected invoice id, or falls back to the
                        // number of rows already added when no invoice is chosen.
                        InputAngka(s.selectedFaktur?.id ?: s.daftarBayar.size, s.piutangTrx.bayar, "Jumlah Diterima", vm::onJumlahChanged, Modifier.weight(1f))
                        CustomButton(text = "TAMBAH", onClick = vm::tambahBaris, fillMaxWidth = false)
                    }
                    // The before and after remaining amounts are shown only while an invoice is
                    // selected.
                    if (s.selectedFaktur != null) {
                        Text("Sisa faktur ${formatCurrency(s.sisaFakturAwal)} → ${formatCurrency(s.sisaFakturAkhir)}", style = MaterialTheme.typography.labelMedium)
                    }
                    // Rows appear in the order of daftarBayar, and each delete button passes its
                    // position, so hapusBaris works by index, not by invoice number.
                    s.daftarBayar.forEachIndexed { i, b ->
                        CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 6.dp) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(b.noFaktur.orEmpty(), Modifier.weight(1f))
                                Text(formatCurrency(b.bayar), fontWeight = FontWeight.SemiBold)
                                IconButton(onClick = { vm.hapusBaris(i) }) { Icon(Icons.Default.Delete, contentDescription = "Hapus baris ${b.noFaktur}") }
                            }
                        }
                    }
                    // The total is summed here from the rows' bayar values, so rows of 50,000 and
                    // 25,000 show 75,000; it is not read from state.
                    Text("Total diterima: ${formatCurrency(s.daftarBayar.sumOf { it.bayar })}", fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A null metodeBayar is shown as TUNAI. The bank field appears only when
                        // isCardPayment is set, and that flag comes from the view model's state.
                        CustomExposedDropdown(value = s.metodeBayar ?: "TUNAI", label = "Metode", options = METODE_TERIMA_PIUTANG, onValueChange = vm::onMetodeChanged, modifier = Modifier.width(160.dp))
                        if (s.isCardPayment) CustomInput(value = s.piutangTrx.bank.orEmpty(), onValueChange = vm::onBankChanged, label = "Bank", modifier = Modifier.weight(1f))
                    }
                    CustomInput(value = s.piutangTrx.keterangan.orEmpty(), onValueChange = vm::onKeteranganChanged, label = "Keterangan")
                    CustomButton(text = "SIMPAN", onClick = vm::saveTransaction, isLoading = s.isSaving)
                }
                // Each history entry becomes a BarisRiwayat whose description joins the customer
                // name and invoice number. The delete callback looks the entry up by id in the
                // current page and does nothing if it is no longer there.
                RiwayatDokumen(
                    "Customer", s.historyList.map { BarisRiwayat(it.id, it.noTrx, it.tanggal, "${it.namaCust} · ${it.noFaktur.orEmpty()}", it.bayar, it.keterangan.orEmpty()) },
                    s.totalSum, s.historyDateFilter, s.historyDateOptions, s.historyStartDate, s.historyEndDate, s.searchTerm, s.currentPage, s.totalPages,
                    vm::onDateFilterChanged, vm::onStartDateChanged, vm::onEndDateChanged, vm::onSearchTermChanged, vm::onPageChange,
                    null, { id -> s.historyList.firstOrNull { it.id == id }?.let(vm::deleteHistory) }, Modifier.weight(1.2f),
                )
            }
        }
        // Placed last inside the Box so it draws above both columns, aligned to the bottom center;
        // consumeToast is the callback handed over to clear the message.
        PesanLayar(s.toastMessage, s.toastLevel, vm::consumeToast, Modifier.align(Alignment.BottomCenter))
    }
    // Sits outside the Box and after it. Its contents come from s.authState, and the four
    // callbacks pick a user, take the password, confirm or close.
    DialogOtorisasi(s.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
}

