/*
 * Passes one ProductionResultEntity to the supplied suspend callback batalkanTerima and returns
 * once it completes.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionResultEntity

suspend fun batalkanTerimaTahap(
    batalkanTerima: suspend (ProductionResultEntity) -> Unit,
    tahap: ProductionResultEntity
) {
    batalkanTerima(tahap)
}
