/*
 * Binds one supplier to the click callback so it can run with no arguments.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.SupplierModel

private class CariSupplierItemClick(
    private val onItemClick: (SupplierModel) -> Unit,
    private val item: SupplierModel,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
