/*
 * Adapts a PembelianViewModel into a Double callback that forwards values to onNonTunaiChange.
 */
package snr.keikopos.feature.transaksi.pembelian

class NonTunaiChangeFunction(
    private val viewModel: PembelianViewModel
) : (Double) -> Unit {
    override fun invoke(nontunai: Double) = onNonTunaiChange(viewModel, nontunai)
}
