package snr.keikopos.feature.sections

import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Loads the barang view list from the active repository.
 */
internal class VBarangListLoader(
    private val repositorySwitcher: RepositorySwitcher,
) : suspend () -> List<v_BarangModel> {
    /**
     * Reads through the switcher on each call, so the list comes from whichever repository is
     * active then.
     */
    override suspend fun invoke(): List<v_BarangModel> =
        repositorySwitcher.barangRepository.getVBarangList()
}
