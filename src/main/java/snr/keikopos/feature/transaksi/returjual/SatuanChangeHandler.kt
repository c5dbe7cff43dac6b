/*
 * Forwards each selected satuan id unchanged to the view model's onSatuanChange.
 */
package snr.keikopos.feature.transaksi.returjual

internal class SatuanChangeHandler(
    private val viewModel: ReturJualViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.onSatuanChange(id)
    }
}
