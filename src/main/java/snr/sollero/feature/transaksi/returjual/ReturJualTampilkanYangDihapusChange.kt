/*
 * Forwards a toggled Boolean unchanged to the view model's onTampilkanYangDihapusChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualTampilkanYangDihapusChange(
    private val viewModel: ReturJualViewModel
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        viewModel.onTampilkanYangDihapusChange(enabled)
    }
}
