/*
 * Passes the chosen lokasi id straight to the view model's onLokasiChange.
 */
package snr.keikopos.feature.transaksi.returjual

internal class LokasiChangeHandler(
    private val viewModel: ReturJualViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.onLokasiChange(id)
    }
}
