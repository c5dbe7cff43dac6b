/*
 * Forwards a no-argument UI callback to the view model's openAddCustomer.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class PenjualanPortraitAddCustomerAction(private val viewModel: PenjualanViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openAddCustomer()
    }
}
