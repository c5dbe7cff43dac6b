/*
 * Forwards a stage correction to the supplied save callback, passing the order, the stage and the
 * five new values unchanged and in the same order. Nothing is validated or caught here, so any
 * exception reaches the caller.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionResultEntity

suspend fun runSimpanKoreksi(
    simpanKoreksiTerima: suspend (
        spk: ProductionOrderEntity,
        tahap: ProductionResultEntity,
        hargaBaru: Double,
        feeBaru: Double,
        tglBaru: String,
        kirimBaru: Double,
        adminBaru: Double
    ) -> Unit,
    riwayatSpk: ProductionOrderEntity,
    tahap: ProductionResultEntity,
    hargaBaru: Double,
    feeBaru: Double,
    tglBaru: String,
    kirimBaru: Double,
    adminBaru: Double
) {
    simpanKoreksiTerima(riwayatSpk, tahap, hargaBaru, feeBaru, tglBaru, kirimBaru, adminBaru)
}
