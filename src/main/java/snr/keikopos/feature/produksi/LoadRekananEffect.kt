/*
 * Fetches every rekanan from the production data source into list state and swallows any exception
 * the fetch raises.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.RekananEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

internal suspend fun loadRekananEffect(
    sumberProduksi: SumberDataProduksi,
    rekananList: MutableState<List<RekananEntity>>
) {
    try {
        setRekananList(rekananList, sumberProduksi.rekananSemua())
    }catch (_: Exception){
        // on failure the current rekanan list is kept
    }
}
