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
import snr.keikopos.shared.repository.LabaRugiItem

/** Laba rugi periode: pendapatan, HPP, laba kotor, biaya, laba bersih — dari jurnal. */
@Composable
fun LabaRugiScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val viewModel = rememberViewModelLayar(switcher, LaporanAkuntansiViewModel::dispose) { LaporanAkuntansiViewModel(switcher) } ?: return
    val state = viewModel.labaRugiState
    val snackbar = remember { SnackbarHostState() }
    var dari by remember { mutableStateOf(awalBulanIni()) }
    var sampai by remember { mutableStateOf(hariIni()) }
    val muat = { viewModel.loadLabaRugi(tanggalKeMs(dari) ?: 0L, tanggalKeMs(sampai) ?: System.currentTimeMillis()) }

    LaunchedEffect(viewModel) { muat() }
    LaunchedEffect(state.message) {
        state.message?.let { snackbar.showSnackbar(it); viewModel.consumeToast() }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar("Laba Rugi", "Pendapatan, HPP dan biaya dari jurnal", onBack = onBack)
            Row(
                Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CustomDateInput(dari, { dari = it }, label = "Dari", modifier = Modifier.width(200.dp))
                CustomDateInput(sampai, { sampai = it }, label = "Sampai", modifier = Modifier.width(200.dp))
                CustomButton("Tampilkan", onClick = { muat() }, isLoading = state.isLoading, fillMaxWidth = false)
            }
            val data = state.data
            Column(
                Modifier.fillMaxWidth(CommonUiDimens.screenContentWidthFraction.coerceAtLeast(0.6f))
                    .align(Alignment.CenterHorizontally)
                    .verticalScroll(rememberScrollState())
                    .padding(CommonUiDimens.spacingMd),
            ) {
                if (data != null) {
                    Bagian("PENDAPATAN", data.pendapatanItems, "Total Pendapatan", data.totalPendapatan)
                    Bagian("HARGA POKOK PENJUALAN", data.hppItems, "Total HPP", data.totalHpp)
                    BarisNilai("LABA KOTOR", data.labaKotor, tebal = true)
                    HorizontalDivider(Modifier.padding(vertical = 6.dp))
                    Bagian("BIAYA", data.biayaItems, "Total Biaya", data.totalBiaya)
                    HorizontalDivider(Modifier.padding(vertical = 6.dp), thickness = 2.dp)
                    BarisNilai("LABA BERSIH", data.labaBersih.current, tebal = true)
                }
            }
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) {
            CustomToastSnackbar(it, state.toastLevel)
        }
    }
}

@Composable
private fun Bagian(judul: String, items: List<LabaRugiItem>, labelTotal: String, total: Double) {
    Text(judul, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(top = 8.dp))
    items.forEach { BarisNilai("${it.kodeAkun}  ${it.namaAkun}", it.nominal, indent = 1) }
    BarisNilai(labelTotal, total, tebal = true)
}
