/*
 * Serves as a click callback for a product: it marks the product as selected, then loads that
 * product's BOM by code in a new coroutine.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.models.BarangModel

class BomListClick(
    private val barang: BarangModel,
    private val scope: CoroutineScope,
    private val selectedProduk: MutableState<BarangModel?>,
    private val loadBOM: suspend (String) -> Unit
): () -> Unit {
    override fun invoke() {
        selectedProduk.value = barang
        // The launch returns at once, so invoke never waits for loading to finish.
        scope.launch {
            BomListLoadBom(loadBOM, barang)
        }
    }

}
