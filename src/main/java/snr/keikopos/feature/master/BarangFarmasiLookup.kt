/*
 * Looks up the pharmacy record for a product by its kode through the repository and converts it to
 * an entity, returning null when the repository has none.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.models.toEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

// ────────────────────────────────────────────────
// Lookup Barang Farmasi
// ────────────────────────────────────────────────

suspend fun findBarangFarmasi(
    barangRepo: BarangRepository,
    item: v_BarangModel
): BarangFarmasiEntity? {
    val model = barangRepo.getBarangFarmasiByBarang(item.kode)
    return model?.toEntity()
}
