package snr.keikopos.ui2.transaksi

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.penggajian.formatRibuan
import snr.keikopos.feature.transaksi.penggajian.PembayaranGajiViewModel
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.rememberErpColors

/** Desktop: sisa gaji per karyawan dan periode, tombol Bayar membuka form pelunasan. */
@Composable
fun PembayaranGajiWorkspaceView(
    viewModel: PembayaranGajiViewModel,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    val s = viewModel.state
    val warnaSisa = sisaGajiWarningColor(colors)
    Column(modifier.then(if (isGlassStyle()) Modifier else Modifier.background(colors.bgCanvas))) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Pelunasan Gaji", Modifier.weight(1f))
            ErpStatusPill("${s.daftarSisa.size} belum lunas", tone = ErpPillTone.INFO)
        }
        s.error?.let { Text(it, Modifier.padding(12.dp), color = colors.semanticDanger) }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
            items(s.daftarSisa, key = { "${it.karyawanId}-${it.noTrx}" }) { baris ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text("${baris.karyawanId} • ${baris.nama}", Modifier.weight(1.4f))
                    Text(baris.periode, Modifier.weight(0.7f))
                    Text("Neto ${formatRibuan(baris.neto)}", Modifier.weight(1f))
                    Text("Dibayar ${formatRibuan(baris.dibayar)}", Modifier.weight(1f))
                    Text("Sisa ${formatRibuan(baris.sisa)}", Modifier.weight(1f), color = warnaSisa(baris))
                    ErpButton("Bayar", onClick = { viewModel.bukaForm(baris) }, compact = true)
                }
            }
        }
    }
}
