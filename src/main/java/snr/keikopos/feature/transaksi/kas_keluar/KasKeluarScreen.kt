/*
 * Builds the cash-out screen from shared pieces: FormKas for the document being entered,
 * RiwayatDokumen for the period history, PesanLayar for toasts and DialogOtorisasi for edit
 * authorization. Every value comes from the view model's state, and every user action is forwarded
 * to a view model method.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar

/**
 * Kas Keluar: pengeluaran kas ke akun pilihan (jurnal debet akun, kredit kas), dengan riwayat per
 * periode untuk diubah atau dihapus.
 */
@Composable
fun KasKeluarScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val session = LocalSessionManager.current
    // The view model is remembered with a disposer that cancels its coroutines. While this returns
    // null, the screen draws nothing.
    val vm = rememberViewModelLayar(switcher, { it.dispose() }) { KasKeluarViewModel(switcher, session) } ?: return
    val s = vm.state
    Box(Modifier.fillMaxSize()) {
        // The document id is the key of the amount field, so its text resets whenever a different
        // document is loaded.
        FormKas(
            "Kas Keluar", s.kasTrx.noTrx, s.kasTrx.id, s.editingId != null, s.kasTrx.kodeAkun, s.kasTrx.namaAkun, s.kasTrx.jumlah,
            s.kasTrx.keterangan, s.isSaving, s.focusTarget == KasKeluarState.FocusTarget.JUMLAH, { vm.updateFocusTarget(null) },
            onBack, vm::onAkunSelected, vm::onJumlahChanged, vm::onKeteranganChanged, vm::saveTransaction, vm::newTransaction,
        ) { m ->
            RiwayatDokumen(
                "Akun", s.historyList.map { BarisRiwayat(it.id, it.noTrx, it.tanggal, "${it.kodeAkun} - ${it.namaAkun}", it.jumlah, it.keterangan) },
                s.totalSum, s.historyDateFilter, s.historyDateOptions, s.historyStartDate, s.historyEndDate, s.searchTerm, s.currentPage, s.totalPages,
                vm::onDateFilterChanged, vm::onStartDateChanged, vm::onEndDateChanged, vm::onSearchTermChanged, vm::onPageChange,
                { id -> s.historyList.firstOrNull { it.id == id }?.let(vm::editTransaction) },
                { id -> s.historyList.firstOrNull { it.id == id }?.let(vm::deleteHistory) }, m,
            )
        }
        PesanLayar(s.toastMessage, s.toastLevel, vm::consumeToast, Modifier.align(Alignment.BottomCenter))
    }
    DialogOtorisasi(s.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
}
