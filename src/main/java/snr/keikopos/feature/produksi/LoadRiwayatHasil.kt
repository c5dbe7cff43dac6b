/*
 * Fetches the production results for the order's noSpk from SumberDataProduksi and publishes them
 * through a shared Compose state list. invoke suspends, so it must run inside a coroutine.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

/**
 * Memuat riwayat hasil produksi untuk SPK; kegagalan hanya dicetak ke log.
 */
internal class LoadRiwayatHasil(
    private val item: ProductionOrderEntity,
    private val sumberProduksi: SumberDataProduksi,
    private val riwayatHasil: MutableState<List<ProductionResultEntity>>
) {
    suspend operator fun invoke() {
        try {
            val hasil = sumberProduksi.hasilSpk(item.noSpk)
            riwayatHasil.value = hasil
        } catch (e: Exception) {
            // On any exception the previous list stays as it was.
            println("[SPK] riwayat terima: ${e.message}")
        }
    }
}
