/*
 * Callable that binds one production order to a panel-opening function and passes that order to it
 * on invoke.
 */
package snr.keikopos.feature.produksi

import snr.keikopos.db.entities.ProductionOrderEntity

internal class OpenBahanPanelAction(
    private val openBahanPanel: (ProductionOrderEntity) -> Unit,
    private val item: ProductionOrderEntity,
) : () -> Unit {
    override fun invoke() {
        openBahanPanel(item)
    }
}
