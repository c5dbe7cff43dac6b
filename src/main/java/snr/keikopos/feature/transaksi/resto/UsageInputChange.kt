package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.StockEntity

/** Field pemakaian stok per kode barang — satu langkah per input user. */
fun usageInputChange(
    stock: StockEntity,
    usageInputs: MutableState<Map<String, String>>
): (String) -> Unit = { it ->
    usageInputs.value = usageInputs.value + ((stock.kode ?: "") to it)
}
