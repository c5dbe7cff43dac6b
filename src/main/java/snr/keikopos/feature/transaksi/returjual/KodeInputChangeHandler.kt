/*
 * Forwards each changed kode input text to onKodeInputChange as it is.
 */
package snr.keikopos.feature.transaksi.returjual

internal class KodeInputChangeHandler(
    private val viewModel: ReturJualViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onKodeInputChange(value)
    }
}
