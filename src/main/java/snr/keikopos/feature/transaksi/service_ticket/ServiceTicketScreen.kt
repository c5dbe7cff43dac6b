package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonTopAppBar

/**
 * Titik masuk layar Tiket Servis seperti dipanggil bagian Master Data dan binding layar penuhnya;
 * layarnya sendiri datang dengan issue tiket servis dan menggantikan berkas ini.
 */
@Composable
fun ServiceTicketScreen(onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        CommonTopAppBar(title = "Tiket Servis", onBack = onBack)
        Text("Layar Tiket Servis belum ada di build ini.", Modifier.padding(16.dp))
    }
}
