/*
 * Passes each customer kode string from the UI unchanged to the view model's onCustomerKodeChange.
 */
package snr.keikopos.feature.transaksi.penjualan

internal class PenjualanPortraitCustomerKodeChange(private val viewModel: PenjualanViewModel) : (String) -> Unit {
    override fun invoke(kode: String) {
        viewModel.onCustomerKodeChange(kode)
    }
}
