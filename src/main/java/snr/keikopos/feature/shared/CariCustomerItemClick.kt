/*
 * Binds one customer to the click callback so it can run with no arguments.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.CustomerModel

private class CariCustomerItemClick(
    private val onItemClick: (CustomerModel) -> Unit,
    private val item: CustomerModel,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
