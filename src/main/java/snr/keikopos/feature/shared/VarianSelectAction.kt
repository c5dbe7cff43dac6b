package snr.keikopos.feature.shared

import snr.keikopos.db.entities.BarangVarianEntity

// Click callback for one row of the variant list: passes the row's variant to onSelect.
internal class VarianSelectAction(
    private val onSelect: (BarangVarianEntity) -> Unit,
    private val varian: BarangVarianEntity
) : () -> Unit {
    /**
     * Each call invokes onSelect again with the same variant.
     */
    fun select() {
        onSelect(varian)
    }

    /**
     * Lets an instance be passed wherever a no-argument callback is expected; calling it forwards
     * to select.
     */
    override fun invoke() {
        select()
    }
}
