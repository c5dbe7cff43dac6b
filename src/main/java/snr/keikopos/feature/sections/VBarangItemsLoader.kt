/*
 * Fetches the v_BarangModel list from the one BarangRepository given at construction.
 */
package snr.keikopos.feature.sections

import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

internal class VBarangItemsLoader(
    private val barangRepo: BarangRepository,
) {
    /**
     * Called like a function; suspends until the repository returns.
     */
    suspend operator fun invoke(): List<v_BarangModel> {
        return barangRepo.getVBarangList()
    }
}
