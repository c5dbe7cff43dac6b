/*
 * Month-end closing screen. The user picks a month and year, reviews that period's account
 * balances from `SaldoAkunRepository`, and can close it or reopen a closed period. The balance
 * table reloads in a `LaunchedEffect` each time the month or year changes. The right-hand status
 * list comes from the repository's period-status flow, which also decides whether Tutup Buku is
 * enabled and which row is flagged as reopenable. Close and reopen each pass through a warning
 * dialog and then call the repository in a coroutine, and the outcome is shown in a snackbar whose
 * colour is set just before.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.NeracaMutasiItem
import snr.keikopos.shared.repository.SaldoAkunRepository

/**
 * Month names in calendar order, so a list index plus one is the month number. For example,
 * "Maret" is at index 2 and gives 3.
 */
private val NAMA_BULAN = listOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember")

/**
 * Tutup Buku: pilih periode, tinjau saldo akun, lalu tutup. Periode tertutup terkunci: jurnal
 * bertanggal di dalamnya tidak bisa dibuat, diubah atau dihapus. Periode tertutup terakhir bisa
 * dibuka kembali.
 */
@Composable
fun TutupBukuScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // The repository is rebuilt only when the repository switcher changes, so it uses that
    // switcher's journal repository.
    val repo = remember(switcher) { SaldoAkunRepository(DatabaseHelper.getDatabase(), switcher.jurnalRepository) }
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    var toastLevel by remember { mutableStateOf(ToastLevel.Success) }
    // The default period is the previous month. If the screen opens in January, it starts at
    // December of the prior year.
    val bulanLalu = remember { LocalDate.now().minusMonths(1) }
    var bulan by remember { mutableStateOf(bulanLalu.monthValue) }
    var tahun by remember { mutableStateOf(bulanLalu.year) }
    var saldo by remember { mutableStateOf<List<NeracaMutasiItem>>(emptyList()) }
    var konfirmasiTutup by remember { mutableStateOf(false) }
    val periodToReopen = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    val showReopenDialog = remember { mutableStateOf(false) }
    // The period statuses are collected as state, so a close or reopen that changes the stored
    // status redraws the list and the button without any manual refresh.
    val periode by repo.getPeriodStatuses().collectAsState(emptyList())
    // Shared result reporter. It sets the level before launching the snackbar, because the host
    // reads `toastLevel` when drawing.
    val kabari: (String, ToastLevel) -> Unit = { pesan, level ->
        toastLevel = level
        scope.launch { snackbar.showSnackbar(pesan) }
    }

    // A change of month or year cancels the running load and starts a new one. That cancellation
    // is not reported as an error. Any other failure shows a Danger message and leaves the table
    // empty. Accounts whose opening balance, debit and credit are all 0.0 are dropped from the
    // list.
    LaunchedEffect(bulan, tahun) {
        saldo = runCatching { repo.getSaldoPeriode(bulan, tahun) }
            .onFailure { if (it !is CancellationException) kabari("Gagal memuat saldo: ${it.message}", ToastLevel.Danger) }
            .getOrDefault(emptyList())
            .filter { it.saldoAwal != 0.0 || it.debitMutasi != 0.0 || it.kreditMutasi != 0.0 }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Tutup Buku", "Kunci periode akuntansi bulanan", onBack = onBack)
            Row(Modifier.fillMaxSize().padding(CommonUiDimens.spacingMd), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                Column(Modifier.weight(0.65f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
                        // The dropdown stores the month as a number: the picked name's index plus
                        // one.
                        CustomExposedDropdown(
                            value = NAMA_BULAN[bulan - 1],
                            label = "Bulan",
                            options = NAMA_BULAN,
                            onValueChange = { bulan = NAMA_BULAN.indexOf(it) + 1 },
                            modifier = Modifier.width(180.dp),
                        )
                        // Offers six years, from the current year back five. Parsing with `toInt`
                        // is safe here, because every option is a number string.
                        CustomExposedDropdown(
                            value = tahun.toString(),
                            label = "Tahun",
                            options = (LocalDate.now().year downTo LocalDate.now().year - 5).map { it.toString() },
                            onValueChange = { tahun = it.toInt() },
                            modifier = Modifier.width(130.dp),
                        )
                        // Enabled unless the status list has an entry for the chosen month and
                        // year with `isClosed` equal to 1. A period with no status row yet counts
                        // as open.
                        CustomButton(
                            "Tutup Buku",
                            onClick = { konfirmasiTutup = true },
                            enabled = periode.none { it.bulan == bulan && it.tahun == tahun && it.isClosed == 1 },
                            fillMaxWidth = false,
                        )
                    }
                    Text("Saldo akun periode ${bulan.toString().padStart(2, '0')}/$tahun", fontWeight = FontWeight.Bold)
                    TabelSaldo(saldo)
                }
                Column(Modifier.weight(0.35f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                    Text("Status Periode", fontWeight = FontWeight.Bold)
                    // The first entry with `isClosed` equal to 1, in the order the flow emits, is
                    // the only row passed true for the reopen flag.
                    val terakhir = periode.firstOrNull { it.isClosed == 1 }
                    LazyColumn {
                        // Rows are keyed by year and month, so each period must appear once in the
                        // list, as LazyColumn rejects duplicate keys.
                        items(periode, key = { "${it.tahun}-${it.bulan}" }) { p ->
                            CommonSurfaceCard(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                                // Row content is rebuilt only when the period or the flagged
                                // period changes. It shares `periodToReopen` and
                                // `showReopenDialog`, through which a row opens the reopen dialog
                                // below.
                                val isi = remember(p, terakhir) { PeriodStatusRowContent(p, p == terakhir, periodToReopen, showReopenDialog) }
                                isi()
                            }
                        }
                    }
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            CustomToastSnackbar(it, toastLevel)
        }
    }

    // The month and year are copied into `b` and `t` before the launch, so the closing call and
    // its message use the period that was confirmed even if the dropdowns change meanwhile. The
    // user id falls back to an empty string when absent.
    if (konfirmasiTutup) {
        CustomDialog(
            title = "Tutup Buku",
            message = "Tutup periode ${bulan.toString().padStart(2, '0')}/$tahun? Jurnal bertanggal di periode ini tidak bisa diubah lagi.",
            confirmText = "Tutup",
            type = DialogType.WARNING,
            onDismiss = { konfirmasiTutup = false },
            onConfirm = {
                konfirmasiTutup = false
                val b = bulan
                val t = tahun
                scope.launch {
                    runCatching { repo.tutupPeriode(b, t, sessionManager.getUserId().orEmpty()) }
                        .onSuccess { kabari("Periode ${b.toString().padStart(2, '0')}/$t ditutup", ToastLevel.Success) }
                        .onFailure { kabari("Gagal menutup: ${it.message}", ToastLevel.Danger) }
                }
            },
        )
    }
    // The target period is read from shared state that a status row fills in. The dialog needs
    // both the flag and a non-null period before it shows.
    val buka = periodToReopen.value
    if (showReopenDialog.value && buka != null) {
        CustomDialog(
            title = "Buka Kembali",
            message = "Buka kembali periode ${buka.first.toString().padStart(2, '0')}/${buka.second}?",
            confirmText = "Buka",
            type = DialogType.WARNING,
            onDismiss = { showReopenDialog.value = false },
            onConfirm = {
                showReopenDialog.value = false
                scope.launch {
                    // Reopens the period the dialog named. On success the collected statuses
                    // update, which re-enables Tutup Buku for it if it is the chosen period.
                    runCatching { repo.bukaPeriode(buka.first, buka.second) }
                        .onSuccess { kabari("Periode ${buka.first.toString().padStart(2, '0')}/${buka.second} dibuka kembali", ToastLevel.Success) }
                        .onFailure { kabari("Gagal membuka: ${it.message}", ToastLevel.Danger) }
                }
            },
        )
    }
}

/**
 * Balance table: a header row and a lazy list keyed by account code, so codes must be unique in
 * `saldo`. The column weights add up to 1.0: 0.36 for the account and 0.16 for each amount.
 */
@Composable
private fun TabelSaldo(saldo: List<NeracaMutasiItem>) {
    Column {
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            // Only the "Akun" header is start-aligned; the amount headers are end-aligned to sit
            // over their numbers.
            listOf("Akun" to 0.36f, "Saldo Awal" to 0.16f, "Debet" to 0.16f, "Kredit" to 0.16f, "Saldo Akhir" to 0.16f).forEach { (j, w) ->
                Text(j, Modifier.weight(w), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium, textAlign = if (j == "Akun") TextAlign.Start else TextAlign.End)
            }
        }
        HorizontalDivider()
        LazyColumn {
            items(saldo, key = { it.kodeAkun }) { s ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    // Code and name share a single line, cut after one line, so long names do not
                    // change the row height.
                    Text("${s.kodeAkun} ${s.namaAkun}", Modifier.weight(0.36f), style = MaterialTheme.typography.bodySmall, maxLines = 1)
                    // Amounts are drawn in the same order as the headers: opening, debit, credit,
                    // closing. Each is formatted with thousand separators.
                    listOf(s.saldoAwal, s.debitMutasi, s.kreditMutasi, s.saldoAkhir).forEach {
                        Text(formatThousandSeparator(it), Modifier.weight(0.16f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.End)
                    }
                }
            }
        }
    }
}
