/*
 * Forwards a selected satuan string unchanged to the view model's onSatuanChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualSatuanChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onSatuanChange(value)
    }
}
