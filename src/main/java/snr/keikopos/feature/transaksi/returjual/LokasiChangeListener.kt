/*
 * Private twin that forwards each selected lokasi id to onLokasiChange.
 */
package snr.keikopos.feature.transaksi.returjual

private class LokasiChangeListener(
    private val viewModel: ReturJualViewModel,
) : (String) -> Unit {
    override fun invoke(id: String) {
        viewModel.onLokasiChange(id)
    }
}
