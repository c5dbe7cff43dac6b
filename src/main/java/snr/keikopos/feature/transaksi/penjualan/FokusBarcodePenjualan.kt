package snr.keikopos.feature.transaksi.penjualan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Penghitung permintaan fokus ke kolom barcode penjualan; tiap [minta] menaikkan
 * [permintaan] agar pengamatnya bisa memindahkan fokus.
 */
internal object FokusBarcodePenjualan {
    /**
     * The number itself means nothing; observers react to each change, so repeated requests still
     * fire.
     */
    var permintaan by mutableStateOf(0)
        private set

    fun minta() {
        permintaan++
    }
}
