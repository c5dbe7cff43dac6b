/*
 * Forwards a no-argument UI callback to the view model's openFindCustomer.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class PenjualanLandscapeFindCustomerAction(private val viewModel: PenjualanViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.openFindCustomer()
    }
}
