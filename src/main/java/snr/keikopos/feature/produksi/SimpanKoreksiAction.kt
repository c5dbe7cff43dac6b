/*
 * Saves a correction to an accepted stage. It reads the edited harga, fee, kirim and admin strings
 * through parseAngka and takes the date as typed. It then closes the editor and runs
 * simpanKoreksiTerima in scope with order item and result r. Every value is read before the
 * launch, so the coroutine works on a snapshot and later edits cannot change what is saved.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity

internal class SimpanKoreksiAction(
    private val r: ProductionResultEntity,
    private val scope: CoroutineScope,
    private val editHargaTahap: MutableState<String>,
    private val editFeeTahap: MutableState<String>,
    private val editTglTahap: MutableState<String>,
    private val editKirimTahap: MutableState<String>,
    private val editAdminTahap: MutableState<String>,
    private val editTahapId: MutableState<String?>,
    private val simpanKoreksiTerima: suspend (
        ProductionOrderEntity, ProductionResultEntity,
        Double, Double, String, Double, Double
    ) -> Unit,
    private val item: ProductionOrderEntity
) : () -> Unit {
    override fun invoke() {
        val tahap = r
        val harga = parseAngka(editHargaTahap.value)
        val fee = parseAngka(editFeeTahap.value)
        val tgl = editTglTahap.value
        val kirim = parseAngka(editKirimTahap.value)
        val admin = parseAngka(editAdminTahap.value)
        // Clearing the id closes the editor at once, without waiting for the save to finish.
        editTahapId.value = null
        scope.launch { simpanKoreksiTerima(item, tahap, harga, fee, tgl, kirim, admin) }
    }
}
