/*
 * Fetches the v_BarangModel list through RepositorySwitcher rather than from a fixed repository.
 */
package snr.keikopos.feature.sections

import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher

internal class VBarangResultLoader(
    private val repositorySwitcher: RepositorySwitcher,
) {
    suspend operator fun invoke(): List<v_BarangModel> {
        // barangRepository is read on each call and never stored here.
        return repositorySwitcher.barangRepository.getVBarangList()
    }
}
