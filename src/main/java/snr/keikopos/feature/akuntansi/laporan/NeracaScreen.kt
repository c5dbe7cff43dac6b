package snr.keikopos.feature.akuntansi.laporan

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
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.repository.NeracaItem

/** Neraca per tanggal: aktiva di kiri, passiva (termasuk laba berjalan) di kanan. */
@Composable
fun NeracaScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val viewModel = rememberViewModelLayar(switcher, LaporanAkuntansiViewModel::dispose) { LaporanAkuntansiViewModel(switcher) } ?: return
    val state = viewModel.neracaState
    val snackbar = remember { SnackbarHostState() }
    var tanggal by remember { mutableStateOf(hariIni()) }
    // Per akhir hari tanggal yang dipilih.
    val muat = { viewModel.loadNeraca((tanggalKeMs(tanggal) ?: System.currentTimeMillis()) + 86_399_000L) }

    LaunchedEffect(viewModel) { muat() }
    LaunchedEffect(state.message) {
        state.message?.let { snackbar.showSnackbar(it); viewModel.consumeToast() }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Neraca", "Posisi aktiva dan passiva dari jurnal", onBack = onBack)
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomDateInput(tanggal, { tanggal = it }, label = "Per tanggal", modifier = Modifier.width(200.dp))
                CustomButton("Tampilkan", onClick = { muat() }, isLoading = state.isLoading, fillMaxWidth = false)
            }
            Row(
                Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingLg),
            ) {
                Sisi("AKTIVA", state.items.filter { it.namaCategory == "AKTIVA" }, "Total Aktiva", state.totalAktiva, Modifier.weight(1f))
                Sisi("PASSIVA", state.items.filter { it.namaCategory == "PASSIVA" }, "Total Passiva", state.totalPassiva, Modifier.weight(1f))
            }
            val selisih = state.totalAktiva - state.totalPassiva
            Text(
                if (kotlin.math.abs(selisih) < 0.005) "Neraca seimbang" else "Selisih ${formatThousandSeparator(selisih)}",
                color = if (kotlin.math.abs(selisih) < 0.005) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(horizontal = CommonUiDimens.spacingMd),
            )
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            CustomToastSnackbar(it, state.toastLevel)
        }
    }
}

@Composable
private fun Sisi(judul: String, items: List<NeracaItem>, labelTotal: String, total: Double, modifier: Modifier) {
    Column(modifier) {
        Text(judul, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        items.filter { it.saldo != 0.0 }.groupBy { it.namaGroup }.forEach { (grup, isi) ->
            Text(grup, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 6.dp))
            isi.forEach { BarisNilai(listOf(it.kodeAkun, it.namaAkun).filter(String::isNotEmpty).joinToString("  "), it.saldo, indent = 1) }
        }
        HorizontalDivider(Modifier.padding(vertical = 6.dp))
        BarisNilai(labelTotal, total, tebal = true)
    }
}
