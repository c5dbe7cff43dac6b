/*
 * Wraps an item and its click callback as a no-argument lambda that passes that item.
 */
package snr.keikopos.feature.shared

import snr.keikopos.models.v_BarangModel

internal class InvokeItemClick(private val onItemClick: (v_BarangModel) -> Unit, private val item: v_BarangModel) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
