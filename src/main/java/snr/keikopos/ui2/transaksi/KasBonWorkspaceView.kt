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
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.feature.penggajian.formatRibuan
import snr.keikopos.feature.transaksi.penggajian.KasBonViewModel
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.components.ErpButton
import snr.keikopos.ui2.components.ErpOutlinedButton
import snr.keikopos.ui2.components.ErpPillTone
import snr.keikopos.ui2.components.ErpStatusPill
import snr.keikopos.ui2.theme.rememberErpColors

/** Desktop: daftar kas bon dengan sisanya; tambah membuka form, hapus lewat [onHapus]. */
@Composable
fun KasBonWorkspaceView(
    viewModel: KasBonViewModel,
    onHapus: (KasBonKaryawanEntity) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = rememberErpColors()
    val s = viewModel.state
    val warnaSisa = kasBonSisaColor(colors)
    Column(modifier.then(if (isGlassStyle()) Modifier else Modifier.background(colors.bgCanvas))) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text("Kas Bon Karyawan", Modifier.weight(1f))
            ErpStatusPill("${s.daftar.size} kas bon", tone = ErpPillTone.INFO)
            ErpButton("Tambah kas bon", onClick = viewModel::bukaForm, enabled = s.karyawan.isNotEmpty(), compact = true)
        }
        s.error?.takeIf { !s.showForm }?.let { Text(it, Modifier.padding(12.dp), color = colors.semanticDanger) }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
            items(s.daftar, key = { it.entity.noTrx }) { baris ->
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text(baris.entity.tanggal.orEmpty(), Modifier.weight(0.8f))
                    Text(baris.entity.namaKaryawan.orEmpty(), Modifier.weight(1.4f))
                    Text("Bon ${formatRibuan(baris.entity.jumlah ?: 0.0)}", Modifier.weight(1f))
                    Text("Sisa ${formatRibuan(baris.sisa)}", Modifier.weight(1f), color = warnaSisa(baris))
                    ErpOutlinedButton("Hapus", onClick = { onHapus(baris.entity) })
                }
            }
        }
    }
}
