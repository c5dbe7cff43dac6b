/*
 * Forwards a no-argument UI callback to the view model's openAddCustomer.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class PenjualanLandscapeAddCustomerAction(private val viewModel: PenjualanViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openAddCustomer()
    }
}
