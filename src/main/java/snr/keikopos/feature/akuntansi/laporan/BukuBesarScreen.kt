/*
 * Shows the general ledger of one account: its journal lines over a date range, with a running
 * balance. The LaporanAkuntansiViewModel comes from rememberViewModelLayar, and nothing is drawn
 * while that is null. A filter text narrows the account dropdown, and choosing an account stores
 * it in the view model, while the dates live only in this composition. Tampilkan converts the
 * dates to milliseconds and calls loadBukuBesar, and the rows and final balance are drawn from
 * bukuBesarState. Messages are shown as a snackbar and then cleared with consumeToast.
 */
package snr.keikopos.feature.akuntansi.laporan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatThousandSeparator

/** Buku besar satu akun dalam periode: baris jurnal dengan saldo berjalan. */
@Composable
fun BukuBesarScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // When rememberViewModelLayar returns null, the screen returns without drawing anything;
    // dispose is passed so the view model can be released.
    val viewModel = rememberViewModelLayar(switcher, LaporanAkuntansiViewModel::dispose) { LaporanAkuntansiViewModel(switcher) } ?: return
    val state = viewModel.bukuBesarState
    val snackbar = remember { SnackbarHostState() }
    // The date range is kept with remember, not in the view model. It starts as the start of this
    // month to today and resets when the screen leaves the composition.
    var dari by remember { mutableStateOf(awalBulanIni()) }
    var sampai by remember { mutableStateOf(hariIni()) }

    // Keyed on the message, so each new message runs once. showSnackbar suspends until the
    // snackbar is dismissed, and only then is the message cleared.
    LaunchedEffect(state.message) {
        state.message?.let { snackbar.showSnackbar(it); viewModel.consumeToast() }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Buku Besar", "Mutasi dan saldo berjalan satu akun", onBack = onBack)
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomInput(state.query, viewModel::onBukuBesarSearchChanged, label = "Saring akun", modifier = Modifier.width(160.dp))
                // Deleted accounts are left out. A blank filter shows all; otherwise the code must
                // contain the filter (case-sensitive) or the name must contain it (ignoring case).
                val pilihan = state.allAkun
                    .filter { it.isDeleted == 0 }
                    .filter { state.query.isBlank() || it.kodeAkun.contains(state.query) || it.nama.contains(state.query, ignoreCase = true) }
                CustomExposedDropdown(
                    value = state.akun?.let { "${it.kodeAkun} ${it.nama}" }.orEmpty(),
                    label = "Akun",
                    options = pilihan.map { "${it.kodeAkun} ${it.nama}" },
                    onValueChange = { teks -> pilihan.find { "${it.kodeAkun} ${it.nama}" == teks }?.let(viewModel::onAkunSelected) },
                    modifier = Modifier.weight(1f),
                    contentDescription = "Akun buku besar",
                )
                CustomDateInput(dari, { dari = it }, label = "Dari", modifier = Modifier.width(170.dp))
                CustomDateInput(sampai, { sampai = it }, label = "Sampai", modifier = Modifier.width(170.dp))
                CustomButton(
                    "Tampilkan",
                    onClick = {
                        state.akun?.let {
                            // A start date that cannot be parsed becomes 0L, and an end date that
                            // cannot be parsed becomes the current time.
                            viewModel.loadBukuBesar(it.kodeAkun, tanggalKeMs(dari) ?: 0L, tanggalKeMs(sampai) ?: System.currentTimeMillis())
                        }
                    },
                    enabled = state.akun != null,
                    isLoading = state.isLoading,
                    fillMaxWidth = false,
                )
            }
            // The header weights add up to 1.0 and match the row columns below, so headers line up
            // with the values.
            Row(Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd, vertical = 4.dp)) {
                Kolom("Tanggal", 0.14f, TextAlign.Start, true)
                Kolom("No. Jurnal", 0.16f, TextAlign.Start, true)
                Kolom("Keterangan", 0.28f, TextAlign.Start, true)
                Kolom("Debet", 0.14f, TextAlign.End, true)
                Kolom("Kredit", 0.14f, TextAlign.End, true)
                Kolom("Saldo", 0.14f, TextAlign.End, true)
            }
            HorizontalDivider()
            LazyColumn(Modifier.weight(1f).padding(horizontal = CommonUiDimens.spacingMd)) {
                items(state.items) { item ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                        Kolom(item.tanggal.take(10), 0.14f)
                        Kolom(item.noTrx, 0.16f)
                        Kolom(item.keterangan, 0.28f)
                        // Zero debit and credit amounts are left blank, so each row shows only its
                        // active side.
                        Kolom(if (item.debet != 0.0) formatThousandSeparator(item.debet) else "", 0.14f, TextAlign.End)
                        Kolom(if (item.kredit != 0.0) formatThousandSeparator(item.kredit) else "", 0.14f, TextAlign.End)
                        // The running balance uses uangLaporan, while debit and credit use
                        // formatThousandSeparator.
                        Kolom(uangLaporan(item.saldoBerjalan), 0.14f, TextAlign.End)
                    }
                }
            }
            HorizontalDivider()
            // The final balance is the running balance of the last row, and it is hidden when
            // there are no rows.
            state.items.lastOrNull()?.let {
                Row(Modifier.padding(CommonUiDimens.spacingMd)) {
                    Text("Saldo akhir: ${uangLaporan(it.saldoBerjalan)}", fontWeight = FontWeight.Bold)
                }
            }
        }
        // The snackbar floats at the bottom over the list and takes its colour from the state's
        // toast level.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            CustomToastSnackbar(it, state.toastLevel)
        }
    }
}

/**
 * Each cell takes its weight as a share of the row width, is cut to one line and is bold only for
 * headers.
 */
@Composable
private fun androidx.compose.foundation.layout.RowScope.Kolom(teks: String, bobot: Float, align: TextAlign = TextAlign.Start, tebal: Boolean = false) {
    Text(
        teks,
        Modifier.weight(bobot),
        textAlign = align,
        maxLines = 1,
        fontWeight = if (tebal) FontWeight.Bold else null,
        style = MaterialTheme.typography.bodySmall,
    )
}
