package snr.keikopos.feature.produksi

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonTopAppBar

/**
 * Titik masuk layar Bill of Material seperti dipanggil bagian Master Data dan binding layar penuhnya;
 * layarnya sendiri datang dengan issue produksi dan menggantikan berkas ini.
 */
@Composable
fun BOMScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(title = "Bill of Material", onBack = onBack)
        Text("Layar Bill of Material belum ada di build ini.", Modifier.padding(16.dp))
    }
}
