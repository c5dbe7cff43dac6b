package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.KaryawanEntity

/** Klik kartu karyawan di pilihan karyawan: karyawan masuk slip gaji. */
internal class GajiCardAction(private val viewModel: GajiViewModel, private val karyawan: KaryawanEntity) : () -> Unit {
    override fun invoke() = viewModel.tambahBaris(karyawan)
}

/** Isi kartu karyawan: kode dan nama. */
@Composable
internal fun GajiCardContent(karyawan: KaryawanEntity) {
    Text("${karyawan.id} • ${karyawan.nama}", Modifier.padding(10.dp))
}
